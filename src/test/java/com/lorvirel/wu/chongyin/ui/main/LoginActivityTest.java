/*
 * Exercises LoginActivity against the test server, which is started once for the class. It covers
 * password login through the real button and progress dialog, refusal of blank fields and wrong
 * credentials, and sign-in through the two social platforms via UMShareAPI. Results are read from
 * three places that must agree: the latest toast, BaseApplication.gContext.userToken and the token
 * kept by UserInfoPref. Phones come from RegisterActivityTest.freshPhone so each test works on its
 * own account. Social accounts set on UMShareAPI are cleared after every test so a sign-in cannot
 * leak into the next test.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static com.lorvirel.wu.chongyin.TestSupport.waitUntil;
import static com.lorvirel.wu.chongyin.ui.main.RegisterActivityTest.freshPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in with the phone and password, or through WeChat or QQ. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void signOut() {
        UMShareAPI.setSignedInAccount(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.setSignedInAccount(SHARE_MEDIA.QQ, null);
    }

    /** Opens the login screen, types phone and password, clicks 登录 and waits for the answer. */
    static LoginActivity login(String phone, String password) {
        // Shared with other tests in the package. The reply arrives asynchronously, so the toast,
        // token and finishing state settle only once the progress dialog closes. The click must
        // have shown a dialog, because getLatestDialog() is read right away.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name)).setText(phone);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    @Test
    public void rightPasswordStoresTheTokenAndOnlyTheNameIsRemembered() {
        String phone = freshPhone();
        RegisterActivityTest.register(phone, "pass123");
        // Registering already stores a token. It is kept here to prove that login issues a
        // different one rather than reusing it.
        String registered = BaseApplication.gContext.userToken;

        assertTrue(login(phone, "pass123").isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String token = UserInfoPref.getInstance(BaseApplication.gContext).getUserToken();
        assertNotEquals(registered, token);
        assertEquals(token, BaseApplication.gContext.userToken);

        // A fresh screen shows what was remembered: the phone is filled in, but neither the field
        // nor UserInfoPref keeps the password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) again.findViewById(R.id.user_name)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
        assertEquals("", UserInfoPref.getInstance(BaseApplication.gContext).getLastPassword());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // Read before any attempt, so the end of the test can prove refused logins leave the
        // stored token as it was.
        String token = UserInfoPref.getInstance(BaseApplication.gContext).getUserToken();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name)).setText(" ");
        ((EditText) a.findViewById(R.id.password)).setText("");
        // A single space counts as empty, so this press is refused locally with a toast and the
        // screen stays open.
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // A fresh phone has no account, so any password is wrong and the screen stays open.
        assertFalse(login(freshPhone(), "pass124").isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(token, UserInfoPref.getInstance(BaseApplication.gContext).getUserToken());
    }

    @Test
    public void weChatAndQqSignInThroughTheirApps() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.login_we_chat).performClick();
        // Idling the main looper lets posted work run before the toast is read. With the app
        // absent, no progress dialog appears and the screen stays.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());

        // The nanoTime suffix keeps each run's QQ account distinct. With that account signed in,
        // the click completes without further UI, and the screen finishes once a token is stored.
        UMShareAPI.setSignedInAccount(SHARE_MEDIA.QQ, "qq-" + System.nanoTime());
        a.findViewById(R.id.login_qq).performClick();
        waitUntil(a::isFinishing);
        String token = BaseApplication.gContext.userToken;
        // The issued token is 32 characters long, and the same value must be both in memory and
        // persisted.
        assertEquals(32, token.length());
        assertEquals(token, UserInfoPref.getInstance(BaseApplication.gContext).getUserToken());
    }
}
