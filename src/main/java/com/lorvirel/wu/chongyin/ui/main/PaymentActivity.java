/*
 * Shows an order's total and pays it through Alipay or WeChat, picked by which radio button is
 * checked when pay is pressed. Both paths show a loading dialog, post the order number to the
 * server ("alipay.do" or "wxpay.do") through CommonCommand, and hide the dialog first thing in the
 * response handler. For Alipay, the returned data string goes to PayRunnable on a new thread,
 * which posts the SDK's result back to mHandler; that handler turns the status into a toast and,
 * on success, returns to the main screen. For WeChat, the returned map is copied field by field
 * into a PayReq that is sent through IWXAPI.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.bean.PayResult;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PaymentActivity extends BaseTitleActivity {

    private TextView money;
    private Button pay;
    private RadioButton radio1, radio2;

    /**
     * Tags the messages PayRunnable posts so mHandler can tell the Alipay result apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Built in setUpDatas on the main thread, so the pay thread's result is handled on the UI
     * thread; it exists before any listener can start a payment.
     */
    private Handler mHandler;

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        setUpViews();
        setUpDatas();
        setListenner();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();

        money = (TextView) findViewById(R.id.order_detail_totalNum);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        pay = (Button) findViewById(R.id.order_pay);

    }

    @Override
    protected void setUpDatas() {
        mTitle.setText("支付");
        order = (Order) getIntent().getExtras().getSerializable("order");
        if (order == null) {
            throw new IllegalArgumentException("order 不能为空!");
        }
        // Shows the total text stored in the order, prefixed with the yuan sign.
        money.setText("￥" + order.getTotalMoney());
        mHandler = new Handler() {
            @SuppressWarnings("unused")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // PayResult splits the raw SDK result string into its status and result
                        // parts.
                        PayResult payResult = new PayResult((String) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Only this status leaves the screen; "8000" and every other status
                            // keep the user here.
                            showToastShort("支付成功");
                            backToMainActivity();
                        } else {
                            // 检查结果为"8000"
                            if (TextUtils.equals(resultStatus, "8000")) {
                                showToastShort("支付结果确认中");

                            } else {
                                showToastShort("支付失败");
                                // 其他值就可以判断为支付失败
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void setListenner() {
        // The two buttons are kept exclusive by hand: checking one unchecks the other.
        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio2.setChecked(false);
                }
            }
        });

        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio1.setChecked(false);
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state where radio1 is not checked goes the WeChat way, including neither
                // being checked.
                if (radio1.isChecked()) {
                    loadZhifubaoData();
                } else {
                    loadWeichatData();
                }
            }
        });
    }

    /**
     * 请求支付宝数据
     */
    private void loadZhifubaoData() {
        // Each response handler hides this dialog first, whatever the message code.
        showLoadingDialog();
        RequestParams params = HttpRequestUtil
                .getAlipayRequestData(order.getOrderno()
                );
        // The handler receives one of the HttpReceiver UNLOAD_* codes with the response in
        // msg.obj.
        Command command = new CommonCommand(params, "alipay.do", new MyAlipayHandler(), context);
        command.executePost();
    }

    /**
     * 请求微信数据
     */
    private void loadWeichatData() {
        showLoadingDialog();
        // Builds the same order-number params as the Alipay path; only the endpoint and handler
        // differ.
        RequestParams params = HttpRequestUtil
                .getAlipayRequestData(order.getOrderno()
                );
        Command command = new CommonCommand(params, "wxpay.do", new MyWeichatHandler(), context);
        command.executePost();
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    class PayRunnable implements Runnable {
        /**
         * PayTask.pay blocks until the Alipay flow ends, so this runs on its own thread, started
         * in MyAlipayHandler.
         */
        String payInfo = "";

        /**
         * payInfo is the data string the server returned from "alipay.do".
         */
        public PayRunnable(String payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(PaymentActivity.this.context);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(payInfo);

            // The raw result travels in obj under SDK_PAY_FLAG, and mHandler shows the toast and
            // navigates on the main thread.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created with no app id; the appid from each WeChat response is registered before the request
     * is sent.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * One PayReq is reused; each good response overwrites its fields in order, and a missing key
     * stops before sendReq with earlier fields already written.
     */
    private PayReq req = new PayReq();

    /**
     * 获取微信订单
     */
    class MyWeichatHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingDialog();
            switch (msg.what) {
                // UNLOAD_ERROR means the request failed, UNLOAD_SUCCESS means the JSON body is in
                // msg.obj, and UNLOAD_FAIL means the order was already paid.
                case HttpReceiver.UNLOAD_ERROR:
                    showToastShort("服务器响应失败");
                    break;
                case HttpReceiver.UNLOAD_SUCCESS:
                    String responseJson = (String) msg.obj;
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // map of strings for data.
                    Type type = new TypeToken<BaseResult<HashMap<String, String>>>() {
                    }.getType();
                    BaseResult<HashMap<String, String>> baseResult = GsonUtils.getInstance().getGson().fromJson(responseJson, type);
                    // Status "0" means success; a null result, a null status or any other value
                    // stops here with a toast.
                    if (baseResult == null || baseResult.getStatus() == null || !baseResult.getStatus().equals("0")) {
                        showToastShort("服务器请求失败");
                        break;
                    }
                    HashMap<String, String> data = baseResult.getData();

                    // Keys are checked one at a time in a fixed order; the first missing one shows
                    // the toast and sendReq is never reached. registerApp already runs once appid
                    // is present, before the rest are checked.
                    if (!data.containsKey("appid")) {
                        showToastShort("服务器返回参数错误");
                        break;
                    }
                    msgApi.registerApp(data.get("appid"));
                    req.appId = data.get("appid");

                    if (!data.containsKey("noncestr")) {
                        showToastShort("服务器返回参数错误");
                        break;
                    }
                    req.nonceStr = data.get("noncestr");

                    if (!data.containsKey("package")) {
                        showToastShort("服务器返回参数错误");
                        break;
                    }
                    req.packageValue = data.get("package");

                    if (!data.containsKey("partnerid")) {
                        showToastShort("服务器返回参数错误");
                        break;
                    }
                    req.partnerId = data.get("partnerid");

                    if (!data.containsKey("prepayid")) {
                        showToastShort("服务器返回参数错误");
                        break;
                    }
                    req.prepayId = data.get("prepayid");

                    if (!data.containsKey("timestamp")) {
                        showToastShort("服务器返回参数错误");
                        break;
                    }
                    req.timeStamp = data.get("timestamp");

                    if (!data.containsKey("sign")) {
                        showToastShort("服务器返回参数错误");
                        break;
                    }

                    req.sign = data.get("sign");
                    // Hands the filled request to WeChat to open its payment flow.
                    msgApi.sendReq(req);
                    break;
                case HttpReceiver.UNLOAD_FAIL:
                    showToastShort("不能重复支付");
                    break;
            }
        }
    }

    /**
     * 获取支付宝订单
     */
    class MyAlipayHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingDialog();
            switch (msg.what) {
                case HttpReceiver.UNLOAD_ERROR:
                    showToastShort("服务器响应失败");
                    break;
                case HttpReceiver.UNLOAD_SUCCESS:
                    String responseJson = (String) msg.obj;
                    // For Alipay, data is a single string handed unchanged to the SDK.
                    Type type = new TypeToken<BaseResult<String>>() {
                    }.getType();
                    BaseResult<String> baseResult = GsonUtils.getInstance().getGson().fromJson(responseJson, type);
                    if (baseResult == null || baseResult.getStatus() == null || !baseResult.getStatus().equals("0")) {
                        showToastShort("服务器响应失败");
                        break;
                    }
                    // Each successful response starts a new thread; its result comes back only
                    // through mHandler.
                    Runnable payRunnable = new PayRunnable(baseResult.getData());
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                    break;
                case HttpReceiver.UNLOAD_FAIL:
                    // For Alipay, UNLOAD_FAIL shows the server's own message instead of a fixed
                    // text.
                    showToastShort(msg.obj.toString());
                    break;
            }
        }
    }

}
