/*
 * Tests PaymentActivity end to end. An order is first created on the test server through the app's
 * own CommonCommand and HttpRequestUtil. The payment screen is then opened with a bare Order
 * holding that number and total, and the pay button is pressed with one of two methods chosen.
 * PayTask and WXAPIFactory keep per-test state that is cleared after each test. ChongyinServer can
 * mark an order paid or drop a key from its next WeChat Pay reply, which lets the tests reach the
 * duplicate-payment and bad-reply branches.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.bean.ImageBean;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.bean.UserMessage;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ChongyinServer;

/** Paying an order with Alipay or WeChat Pay, against the server replacement and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void reset() {
        // With no result queued, PayTask reports failure, and the first Alipay test relies on
        // that. Clearing the queue here stops a queued success from reaching another test.
        PayTask.setNextResult(null);
        WXAPIFactory.reset();
    }

    /** Submits an order for the phone through the app's own submit.do request; returns its number. */
    public static String submitOrder(String phone, String albumno) {
        // Builds the order as the form would: one image printed 3 times at 0.5 each, for a total
        // of 1.5. A non-null albumno makes it an album order.
        UserMessage user = new UserMessage();
        user.setPhone(phone);
        user.setName("王芳");
        user.setAddress("长沙市岳麓区");
        user.setSex("0");
        ImageBean image = new ImageBean();
        image.setUrl("http://photo-bucket.example/" + phone + "/1.jpg");
        image.setNum(3);
        Order order = new Order();
        order.setMessage(user);
        order.setSelect("6寸");
        order.setMoney(0.5);
        order.setTotalMoney("1.5");
        order.setYunsong("0");
        order.setPayment("1");
        order.getImages().add(image);
        order.setIsAlbumType(albumno != null);
        order.setAlbumTemplate(albumno);
        // The one-slot array lets the main-looper handler hand the reply back to this method, and
        // waitUntil polls until the slot is filled.
        final String[] reply = new String[1];
        new CommonCommand(HttpRequestUtil.getSubmiteRequestData(order), "submit.do", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = String.valueOf(msg.obj);
            }
        }, RuntimeEnvironment.getApplication()).executePost();
        TestSupport.waitUntil(() -> reply[0] != null);
        try {
            // A reply without data.orderno, such as an error reply, becomes an AssertionError that
            // carries the raw reply text.
            return new JSONObject(reply[0]).getJSONObject("data").getString("orderno");
        } catch (Exception e) {
            throw new AssertionError(reply[0], e);
        }
    }

    static String freshPhone() {
        // Gives 139 plus eight digits taken from the microsecond clock. For example, nanoTime
        // 123456789012345 becomes 123456789012 µs, and mod 100000000 that is 56789012, giving the
        // phone 13956789012. %08d pads smaller values with zeros.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    private PaymentActivity open(String orderno) {
        // Only the number and total are set, and the screen must show the total as ￥1.5.
        Order order = new Order();
        order.setOrderno(orderno);
        order.setTotalMoney("1.5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("order", order);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        assertEquals("￥1.5", ((TextView) activity.findViewById(R.id.order_detail_totalNum)).getText().toString());
        return activity;
    }

    private static void payAndWaitForToast(PaymentActivity activity, String text) {
        // Counting toasts tells a new toast apart from one already shown, since one test can pay
        // twice and expect a different text each time.
        int before = ShadowToast.shownToastCount();
        activity.findViewById(R.id.order_pay).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > before);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayFailsUntilPaidThenGoesHome() {
        PaymentActivity activity = open(submitOrder(freshPhone(), null));
        // With radio1 chosen and nothing queued, the pay task fails and nothing is started.
        activity.findViewById(R.id.radio1).performClick();
        payAndWaitForToast(activity, "支付失败");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // resultStatus 9000 is Alipay's success code. Success returns to HomePageActivity with
        // CLEAR_TOP and SINGLE_TOP, so an existing home screen is reused and the screens above it
        // close.
        PayTask.setNextResult("resultStatus={9000};memo={};result={ok}");
        payAndWaitForToast(activity, "支付成功");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
    }

    @Test
    public void weChatPaySendsThePayRequestOnceUnpaid() {
        String orderno = submitOrder(freshPhone(), null);
        PaymentActivity activity = open(orderno);
        activity.findViewById(R.id.radio2).performClick();
        activity.findViewById(R.id.order_pay).performClick();
        // The request goes out after the server replies, so the test waits for exactly one
        // recorded request.
        TestSupport.waitUntil(() -> WXAPIFactory.sentRequests().size() == 1);
        PayReq req = (PayReq) WXAPIFactory.sentRequests().get(0);
        assertEquals("wxchongyinstub01", WXAPIFactory.lastRegisteredAppId());
        assertEquals("wxchongyinstub01", req.appId);
        assertEquals("1900000001", req.partnerId);
        // The prepay id is the order number prefixed with wx, which ties the request to this
        // order. The nonce, timestamp and signature are checked only for their shape.
        assertEquals("wx" + orderno, req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.nonceStr.length() == 32 && req.timeStamp.matches("\\d+") && req.sign.matches("[0-9a-f]{64}"));

        // Once the server marks the order paid, the next press is refused and no second request is
        // sent.
        ChongyinServer.markPaid(orderno);
        payAndWaitForToast(activity, "不能重复支付");
        assertEquals(1, WXAPIFactory.sentRequests().size());
    }

    @Test
    public void weChatPayReplyMissingAnyKeyIsRefused() {
        PaymentActivity activity = open(submitOrder(freshPhone(), null));
        // Each pass drops one key from the next reply only. So every key on its own must stop the
        // request and show the parameter error, and the key names the failing pass.
        for (String key : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp", "sign"}) {
            ChongyinServer.dropFromNextWxpay(key);
            payAndWaitForToast(activity, "服务器返回参数错误");
            assertEquals(key, 0, WXAPIFactory.sentRequests().size());
        }
    }
}
