/*
 * Submits a newly built order to the server and then shows a summary of it, with buttons to pay or
 * to return to the main screen. setUpDatas reads the Order and the image folder name from the
 * intent. loadData rewrites each image URL in place and posts the order to "submit.do".
 * SubmitHandler takes only the order number from the reply; all other displayed values come from
 * the local Order. The online button then sends that same Order, now carrying the number, to
 * PaymentActivity. Both the back key and the right-hand title text lead to the main screen rather
 * than back to the previous screen.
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
import com.lorvirel.wu.chongyin.bean.ImageBean;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.util.FileNameHelper;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OrderDetailActivity extends BaseTitleActivity {
    private TextView name, phone, address, size, type, money, jifen, totalMoney, totalNum;
    private TextView yunsong;
    private Button online;
    private Order order;
    private String imageFolder;
    private TextView orderNo;
    private LinearLayout sizeLl;
    private TextView templateDesc;
    /**
     * Base address that changeImagePath puts before the folder and renamed file name of each
     * image.
     */
    private String url = "http://photo-bucket.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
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
        online = (Button) findViewById(R.id.order_online);
        sizeLl = (LinearLayout) findViewById(R.id.size_ll);
        templateDesc = (TextView) findViewById(R.id.template_desc);

    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("订单详情");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("返回主页");
        // Throws if no Order was passed under "order". The same object is later changed in place
        // and passed on to payment.
        order = (Order) getIntent().getExtras().getSerializable("order");
        if (order == null) {
            throw new IllegalArgumentException("order 不能为空!");
        }
        // Folder name inserted between the base address and each file name in changeImagePath.
        imageFolder = getIntent().getExtras().getString("images");
        // A payment value of "0" changes only the button label. The click handler below is the
        // same in both cases.
        if (order.getPayment().equals("0")) {
            online.setText("返回主页");
        }

    }

    @Override
    protected void setListenner() {
        online.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The order-number view is filled only after a successful submit. An empty view
                // means there is no number yet, so a failure toast is shown instead of opening
                // payment.
                if (!TextUtils.isEmpty(orderNo.getText().toString().trim())) {
                    Bundle bundle = new Bundle();
                    // The number is read back from the view so the Order sent to payment carries
                    // the server-issued number.
                    order.setOrderno(orderNo.getText().toString());
                    bundle.putSerializable("order", order);
                    startActivity(PaymentActivity.class, bundle);
                } else {
                    showToastShort("下订单失败");
                }
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backToMainActivity();
            }
        });
    }

    private void loadData() {
        showLoadingDialog();
        // changeImagePath changes the images of the same order object used later for display and
        // payment. Because of that, it runs once per onCreate here; running it again would prefix
        // the URLs a second time.
        RequestParams params = HttpRequestUtil.getSubmiteRequestData(changeImagePath(order));
        Command command = new CommonCommand(params, "submit.do", new SubmitHandler(), context);
        command.executePost();
    }

    private Order changeImagePath(Order order) {
        for (ImageBean bean : order.getImages()) {
            // Each URL becomes base + folder + "/" + the renamed file name. For example, with
            // folder "f1" and a renamed name "x.jpg", the result is the base followed by
            // "f1/x.jpg".
            bean.setUrl(url + imageFolder + "/" + FileNameHelper.renameFile(bean.getUrl(), bean.getNum(), bean.getReName()));
        }
        return order;
    }

    @Override
    public void onBackPressed() {
        backToMainActivity();
    }

    class SubmitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingDialog();
            switch (msg.what) {
                // request failed
                case HttpReceiver.UNLOAD_ERROR:
                    showToastShort("服务器响应失败");
                    break;
                // response received
                case HttpReceiver.UNLOAD_SUCCESS:
                    String results = (String) msg.obj;
                    Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
                    }.getType();
                    BaseResult<HashMap<String, String>> result = GsonUtils.getInstance().getGson().fromJson(results, types);
                    // Only a parsed reply whose status is exactly "0" counts as success. A null
                    // reply, a null status or any other value shows the failure toast. The return
                    // here skips the rest of the handler, just as break would.
                    if (result == null || result.getStatus() == null || !result.getStatus().equals("0")) {
                        showToastShort("服务器响应失败");
                        return;
                    }
                    if (result.getData() == null) {
                        showToastShort("服务器响应失败");
                    } else {
                        // Only the order number comes from the server. The name, phone, address,
                        // size, prices and image count below all come from the Order passed in.
                        orderNo.setText(result.getData().get("orderno"));
                        name.setText(order.getMessage().getName());
                        phone.setText(order.getMessage().getPhone());
                        address.setText(order.getMessage().getAddress());
                        size.setText(order.getSelect());
                        type.setText(order.isGuosu() ? "过塑" : "非过塑");
                        money.setText(order.getMoney() + "");
                        totalMoney.setText(order.getTotalMoney() + "元");
                        totalNum.setText(OrderPublishActivity.getImageNum(order.getImages()) + "张");
                        // The jifen field shows the same text as the image count, for example
                        // "12张".
                        jifen.setText(totalNum.getText().toString());
                        yunsong.setText(order.getYunsong().equals("0") ? "自取" : "快递");
                        // The order-updated flag is set only on a successful submit with data.
                        UserInfoPref.getInstance(context).putOrderUpdate(true);
                        // Album orders show the template description in place of the size row; all
                        // other orders show the size row and hide the description.
                        if(order.isAlbumType()){
                            templateDesc.setVisibility(View.VISIBLE);
                            sizeLl.setVisibility(View.GONE);
                            templateDesc.setText(order.getAlbumDesc());
                        }else{
                            templateDesc.setVisibility(View.GONE);
                            sizeLl.setVisibility(View.VISIBLE);
                        }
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
