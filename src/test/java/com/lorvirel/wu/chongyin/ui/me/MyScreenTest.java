/*
 * Tests the My screen twice, once as MyActivity and once as MyFragment in a FragmentActivity,
 * looping over BOTH. logIn() registers a fresh account directly through HttpRequestUtil and
 * CommonCommand and stores its token, send() runs one request to completion, and sent() counts
 * requests from HttpRequestUtils log lines to prove when personal info is refetched. Robolectric's
 * clock is set at the start of each test, and login state is cleared after it.
 */
package com.lorvirel.wu.chongyin.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lidroid.xutils.http.RequestParams;
import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.main.LoginActivity;
import com.lorvirel.wu.chongyin.ui.main.UserInfoActivity;
import com.lorvirel.wu.chongyin.ui.main.WebViewActivity;
import com.lorvirel.wu.chongyin.ui.order.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

import server.ChongyinServer;

/**
 * The My screen, both as MyActivity and as MyFragment (MainActivity's second page), against
 * the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
// The screens then read Robolectric's clock, so the five-minute window can be passed.
@Config(instrumentedPackages = "com.lorvirel.wu.chongyin.ui.me")
public class MyScreenTest {

    /**
     * Each test runs once as MyActivity (false) and once as the fragment (true).
     */
    private static final boolean[] BOTH = {false, true};

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void clockReadsNow() {
        // Each test starts Robolectric's clock, which the screens read, at the current wall time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void logOut() {
        BaseApplication.gContext.reset();
        // Clears in-memory and stored login, so the next test starts logged out.
        UserInfoPref.getInstance(BaseApplication.gContext).putUserToken("");
    }

    /** Registers a fresh account and keeps its token as LoginActivity does; returns the phone. */
    public static String logIn() {
        // Random 139 number with eight digits, zero-padded.
        String phone = String.format("139%08d", new Random().nextInt(100000000));
        send(HttpRequestUtil.registerVeriCode(phone), "registervericode.do");
        // The code is the digits of the server's last text to that phone.
        String code = ChongyinServer.lastSms(phone).replaceAll("\\D", "");
        String tk = JsonParser.parseString(send(HttpRequestUtil.register(phone, "pw123456", code), "register.do"))
                .getAsJsonObject().getAsJsonObject("data").get("tk").getAsString();
        BaseApplication.gContext.userToken = tk;
        // Stored both in memory and in preferences, as a login through LoginActivity would.
        UserInfoPref.getInstance(BaseApplication.gContext).putUserToken(tk);
        return phone;
    }

    private static String send(RequestParams params, String method) {
        String[] reply = new String[1];
        // The handler runs on the main looper; its message code and object are joined as
        // "what:obj".
        new CommonCommand(params, method, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.what + ":" + msg.obj;
            }
        }, RuntimeEnvironment.getApplication()).executePost();
        // Returns only once the handler has run.
        TestSupport.waitUntil(() -> reply[0] != null);
        String success = HttpReceiver.UNLOAD_SUCCESS + ":";
        // Any reply other than UNLOAD_SUCCESS fails with the whole reply as the message.
        assertTrue(reply[0], reply[0].startsWith(success));
        return reply[0].substring(success.length());
    }

    /** MyActivity, or MyFragment in a FragmentActivity as MainActivity hosts it. */
    private static ActivityController<? extends Activity> open(boolean fragment) {
        if (!fragment) {
            return Robolectric.buildActivity(MyActivity.class).setup();
        }
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The fragment fills the host's content view, as MainActivity hosts it.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MyFragment.newInstance("a")).commit();
        // Runs the transaction now, so the fragment's views exist when open() returns.
        host.get().getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /** Clicks the view and names the screen it starts. */
    private static String click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Takes the started intent off the queue, so the next click is checked on its own.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** How many calls of that name the app has sent (HttpReceiver logs each). */
    public static long sent(String method) {
        // Counts log lines of the HttpRequestUtils tag ending in the call name, and so includes
        // calls of earlier tests in the same run.
        return ShadowLog.getLogsForTag("HttpRequestUtils").stream().filter(l -> l.msg.endsWith(method)).count();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInShowsPointsRefetchedAtMostEveryFiveMinutes() {
        for (boolean fragment : BOTH) {
            String phone = logIn();
            long before = sent("querypersoninfo.do");
            ActivityController<? extends Activity> c = open(fragment);
            Activity screen = c.get();
            // A new account starts at 0 points.
            TestSupport.waitUntil(() -> text(screen, R.id.integral_num_tv).equals("0分"));
            assertEquals("退出登录", text(screen, R.id.login_btn));
            assertEquals(UserInfoActivity.class.getName(), click(screen, R.id.personal_info_btn));

            RequestParams order = new RequestParams();
            order.addBodyParameter("cellphone", phone);
            order.addBodyParameter("photos", "[]");
            order.addBodyParameter("vantages", "30");
            // An order worth 30 points goes straight to the server, so the screen can show it only
            // after a new fetch.
            send(order, "submit.do");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
            c.pause().resume();
            // After 299 seconds a resume sends nothing; only the fetch made on opening is counted.
            assertEquals(before + 1, sent("querypersoninfo.do"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            c.pause().resume();
            // One more second reaches five minutes, and the resume fetches again.
            assertEquals(before + 2, sent("querypersoninfo.do"));
            TestSupport.waitUntil(() -> text(screen, R.id.integral_num_tv).equals("30分"));
        }
    }

    @Test
    public void loggedOutButtonsOpenLoginAndOrders() {
        for (boolean fragment : BOTH) {
            Activity screen = open(fragment).get();
            assertEquals("登录", text(screen, R.id.login_btn));
            assertEquals(LoginActivity.class.getName(), click(screen, R.id.login_btn));
            assertEquals(LoginActivity.class.getName(), click(screen, R.id.personal_info_btn));
            assertEquals(OrderActivity.class.getName(), click(screen, R.id.order_manager_btn));
            // Logged out, the screen never asks for personal info.
            assertEquals(0, sent("querypersoninfo.do"));
        }
    }

    @Test
    public void logoutAsksFirstThenClearsTheToken() {
        for (boolean fragment : BOTH) {
            logIn();
            ActivityController<? extends Activity> c = open(fragment);
            Activity screen = c.get();
            TestSupport.waitUntil(() -> text(screen, R.id.integral_num_tv).equals("0分"));
            screen.findViewById(R.id.login_btn).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertEquals("确定退出登录吗？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
            // The neutral button closes the question and keeps the token.
            ask.findViewById(R.id.button_neutral).performClick();
            assertFalse(ask.isShowing());
            assertFalse(BaseApplication.gContext.userToken.isEmpty());

            screen.findViewById(R.id.login_btn).performClick();
            // The negative button confirms: token cleared in memory and in preferences, the button
            // reads 登录 and the points are empty.
            ask.findViewById(R.id.button_negative).performClick();
            assertEquals("", BaseApplication.gContext.userToken);
            assertEquals("", UserInfoPref.getInstance(BaseApplication.gContext).getUserToken());
            assertEquals("登录 ", text(screen, R.id.login_btn) + " " + text(screen, R.id.integral_num_tv));
            assertEquals(LoginActivity.class.getName(), click(screen, R.id.login_btn));

            // logging in again fetches at once, inside the five minutes
            long before = sent("querypersoninfo.do");
            logIn();
            c.pause().resume();
            // Logging in again fetches on the next resume although five minutes have not passed.
            assertEquals(before + 1, sent("querypersoninfo.do"));
        }
    }

    @Test
    public void updateCheckTellsItsAnswer() {
        for (boolean fragment : BOTH) {
            ShadowToast.reset();
            Activity screen = open(fragment).get();
            screen.findViewById(R.id.check_update_btn).performClick();
            Dialog checking = ShadowDialog.getLatestDialog();
            assertTrue(checking.isShowing());
            // Idling the main looper lets the check answer, closing its dialog and toasting.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(checking.isShowing());
            assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void helpOpensTheBundledPage() throws Exception {
        for (boolean fragment : BOTH) {
            Activity screen = open(fragment).get();
            screen.findViewById(R.id.help_btn).performClick();
            Intent web = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // Help opens the page bundled in the app's assets, titled 使用帮助.
            assertEquals("file:///android_asset/chongyin_help.html", web.getStringExtra("url"));
            assertEquals("使用帮助", web.getStringExtra("title"));
        }
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open("chongyin_help.html")) {
            // The bundled page exists and carries the same title.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("使用帮助"));
        }
    }
}
