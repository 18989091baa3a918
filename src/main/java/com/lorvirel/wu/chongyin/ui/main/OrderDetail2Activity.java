/*
 * Loads one existing order from the server by its order number and shows its details, with a pay
 * button while the order is unpaid. The caller must supply an OrderBean under the "order" extra.
 * onCreate binds the views, reads that bean, wires the pay button and then posts an "order.do"
 * request whose reply arrives in OrderDetailHandler. The handler parses the reply, stores it in
 * the shared detail field and fills the views. The pay click later reads detail to build the Order
 * passed to PaymentActivity.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.bean.OrderBean;
import com.lorvirel.wu.chongyin.bean.OrderDetail;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;

public class OrderDetail2Activity extends BaseTitleActivity {
    private TextView name, phone, address, size, type, money, jifen, totalMoney, orderNo, status;
    private TextView yunsong, fukuan;
    private Button payBtn;
    private OrderDetail detail;
    private OrderBean bean;
    private TextView totalNum;
    private LinearLayout sizeLl;
    private TextView templateDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail2);
        setUpViews();
        setUpDatas();
        setListenner();
        loadData();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        name = (TextView) findViewById(R.id.order_name);
        phone = (TextView) findViewById(R.id.order_phone);
        address = (TextView) findViewById(R.id.order_address);
        orderNo = (TextView) findViewById(R.id.order_orderNo);
        size = (TextView) findViewById(R.id.order_daxiao);
        type = (TextView) findViewById(R.id.order_type);
        money = (TextView) findViewById(R.id.order_money);
        totalMoney = (TextView) findViewById(R.id.order_totalMoney);
        totalNum = (TextView) findViewById(R.id.order_detail_totalNum);
        jifen = (TextView) findViewById(R.id.order_jifen);
        yunsong = (TextView) findViewById(R.id.order_yunsong);
        fukuan = (TextView) findViewById(R.id.order_fukuan);
        status = (TextView) findViewById(R.id.order_paystatus);
        sizeLl = (LinearLayout) findViewById(R.id.size_ll);
        templateDesc = (TextView) findViewById(R.id.template_desc);
        payBtn = (Button) findViewById(R.id.order_pay_btn);
    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("订单详情");
        // Throws if the caller passed no OrderBean. An activity started without any extras bundle
        // fails earlier, at the getSerializable call.
        bean = (OrderBean) getIntent().getExtras().getSerializable("order");
        if (bean == null) {
            throw new IllegalArgumentException("orderBean 不能为空!");
        }
    }

    @Override
    protected void setListenner() {
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Order order = new Order();
                // Payment is built from the server's detail, not from the bean passed in. detail
                // is only set once an UNLOAD_SUCCESS response has been handled.
                order.setOrderno(detail.getOrderno());
                order.setTotalMoney(detail.getTotalprice());
                bundle.putSerializable("order", order);
                startActivity(PaymentActivity.class, bundle);
            }
        });
    }

    private void loadData() {
        showLoadingDialog();
        // Only the order number from the passed bean goes into the request. Every field shown on
        // screen comes from the server reply.
        RequestParams params = HttpRequestUtil.getOrdeRRequestData(bean.getOrderno());
        Command command = new CommonCommand(params, "order.do", new OrderDetailHandler(), context);
        command.executePost();
    }

    /**
     * Strips a single leading "0" from the album number before formatting. For example, "07" gives
     * "7", "007" gives "07", and "12" stays "12". The caller only calls this with a non-empty
     * value, so startsWith never sees an empty string.
     */
    private String getTemplateDesc(String albumNo) {
        return albumNo.startsWith("0") ? String.format(getString(R.string.title_template_s), albumNo.substring(1)) : String.format(getString(R.string.title_template_s), albumNo);
    }

    class OrderDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message type closes the dialog opened in loadData, so failures do not leave it
            // spinning.
            hideLoadingDialog();
            switch (msg.what) {
                // request failed
                case HttpReceiver.UNLOAD_ERROR:
                    showToastShort("服务器响应失败");
                    break;
                // response received
                case HttpReceiver.UNLOAD_SUCCESS:
                    String results = (String) msg.obj;
                    Type types = new TypeToken<BaseResult<OrderDetail>>() {
                    }.getType();
                    BaseResult<OrderDetail> result = GsonUtils.getInstance().getGson().fromJson(results, types);
                    // Saving detail to a field is what makes the pay button's click listener work.
                    // Until this line runs, detail is unset.
                    detail = result.getData();
                    orderNo.setText(detail.getOrderno());
                    name.setText(detail.getName());
                    phone.setText(detail.getCellphone());
                    address.setText(detail.getAddress());
                    size.setText(detail.getSize());
                    // Only the exact value "1" selects the first label, and any other value
                    // selects the second. The delivery, payment and pay-status lines below work
                    // the same way, each keyed on "0".
                    type.setText(detail.getPlastic().equals("1") ? "过塑" : "非过塑");
                    money.setText(detail.getPrice());
                    totalMoney.setText(detail.getTotalprice() + "元");
                    totalNum.setText(detail.getTotalno() + "张");
                    jifen.setText(detail.getVantages());
                    yunsong.setText(detail.getDelivery().equals("0") ? "自取" : "快递");
                    fukuan.setText(detail.getPayment().equals("0") ? "到店支付" : "在线支付");
                    status.setText(detail.getPaystatus().equals("0") ? "未付款" : "已支付");
                    // The pay button is shown only when the pay status is exactly "0", the same
                    // unpaid test used for the status text.
                    if (detail.getPaystatus().equals("0")) {
                        payBtn.setVisibility(View.VISIBLE);
                    } else {
                        payBtn.setVisibility(View.GONE);
                    }
                    // A non-empty album number means the order was made from a template. In that
                    // case the template line replaces the size row; otherwise the size row is
                    // shown and the template line is hidden.
                    if (TextUtils.isEmpty(detail.getAlbumno())) {
                        templateDesc.setVisibility(View.GONE);
                        sizeLl.setVisibility(View.VISIBLE);
                    } else {
                        templateDesc.setVisibility(View.VISIBLE);
                        sizeLl.setVisibility(View.GONE);
                        templateDesc.setText(getTemplateDesc(detail.getAlbumno()));
                    }
                    break;
                // error message in msg.obj
                case HttpReceiver.UNLOAD_FAIL:
                    showToastShort(msg.obj.toString());
                    break;
            }
        }
    }

}
