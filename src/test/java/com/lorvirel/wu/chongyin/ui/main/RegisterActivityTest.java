/*
 * Walks the code flow from LoginActivity through RegisterActivity, which takes the phone and asks
 * for a code, into SettingPwdActivity, which takes code and password. SmsInbox plays the device's
 * SMS provider: arrive() adds the text the server recorded for a phone (ChongyinServer.lastSms)
 * and notifies observers, so the screen can fill the code itself. askCode(), done() and register()
 * chain these steps for the reset, refusal and resend tests, and each test uses a phone no earlier
 * run has registered.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static com.lorvirel.wu.chongyin.TestSupport.next;
import static com.lorvirel.wu.chongyin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ChongyinServer;

/** Registering and resetting the password (RegisterActivity, SettingPwdActivity) with the code the server texts. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** The device's SMS inbox ("sms" provider): rows _id, body, date, newest first. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Kept in arrival order; query() hands them back reversed.
         */
        final List<String> bodies = new ArrayList<>();

        static SmsInbox fresh() {
            // Creates and registers a new provider under the "sms" authority, so the inbox starts
            // empty.
            return Robolectric.setupContentProvider(SmsInbox.class, "sms");
        }

        /** A message arrives, and the inbox tells its observers, as the device does. */
        void arrive(Activity screen, String body) {
            bodies.add(body);
            // Observers of the inbox URI hear of the new row, and idling the main looper lets
            // their work finish before arrive() returns.
            screen.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Projection, selection and sort order are ignored; every query returns the whole inbox.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "body", "date"});
            // Newest first, with _id and date both the 1-based arrival number: bodies [a, b] give
            // rows (2, b, 2) then (1, a, 1).
            for (int i = bodies.size(); i > 0; i--) c.addRow(new Object[]{i, bodies.get(i - 1), i});
            return c;
        }
        /**
         * Only query is used; the other operations change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    static String freshPhone() {
        // Eleven digits starting with 1: nanoTime 12,345,678,901 gives 3,345,678,901 after the
        // modulo, plus 1,000,000,000, so 14345678901.
        return "1" + (1_000_000_000L + System.nanoTime() % 9_000_000_000L);
    }

    static String code(String phone) {
        // Every non-digit is removed from the server's last text, leaving the code's digits.
        return ChongyinServer.lastSms(phone).replaceAll("\\D", "");
    }

    /** Opens the phone screen with {@code button} of {@code from} and asks a code for phone. */
    static RegisterActivity askCode(Activity from, int button, String phone) {
        from.findViewById(button).performClick();
        RegisterActivity reg = next(from, RegisterActivity.class);
        ((EditText) reg.findViewById(R.id.phone_number)).setText(phone);
        Button get = reg.findViewById(R.id.btn_get_verify_code);
        get.performClick();
        // The wait ends once the button reads the get_verify_code string again, the point at which
        // the callers check the server's answer.
        waitUntil(() -> get.getText().toString().equals(reg.getString(R.string.get_verify_code)));
        return reg;
    }

    /** Types the password and clicks done; returns when the server has answered. */
    static void done(SettingPwdActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.btn_done).performClick();
        // Returns once the latest dialog is closed, after the server has answered.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Registers phone with password through the login screen, as a user does. */
    static void register(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button of the login screen leads to RegisterActivity and, after the code
        // request, to SettingPwdActivity.
        SettingPwdActivity screen = next(askCode(login, R.id.register_btn, phone), SettingPwdActivity.class);
        SmsInbox.fresh().arrive(screen, ChongyinServer.lastSms(phone));
        done(screen, password);
        // A completed registration opens the home screen.
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerTakesTheSmsCodeAndSignsIn() {
        String phone = freshPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_btn).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        assertEquals("注册", ((TextView) reg.findViewById(R.id.title_text)).getText().toString());
        EditText number = reg.findViewById(R.id.phone_number);
        Button get = reg.findViewById(R.id.btn_get_verify_code);
        // Ten digits keep the code button disabled; the eleventh enables it.
        number.setText(phone.substring(0, 10));
        assertFalse(get.isEnabled());
        number.append(phone.substring(10));
        assertTrue(get.isEnabled());
        get.performClick();
        // The code request is finished when RegisterActivity starts the next screen.
        waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);

        SettingPwdActivity screen = next(reg, SettingPwdActivity.class);
        SmsInbox.fresh().arrive(screen, ChongyinServer.lastSms(phone));
        // The code was filled from the inbox, not typed.
        assertEquals(code(phone), ((EditText) screen.findViewById(R.id.verify_code)).getText().toString());
        done(screen, "secret1");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        String token = UserInfoPref.getInstance(screen).getUserToken();
        // Registration leaves a 32-character token both in the preferences and in BaseApplication.
        assertEquals(32, token.length());
        assertEquals(token, BaseApplication.gContext.userToken);
    }

    @Test
    public void resetPasswordChangesWhichPasswordLogsIn() {
        String phone = freshPhone();
        // The account must exist before its password can be reset.
        register(phone, "old-pwd");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = askCode(login, R.id.forget_password, phone);
        assertEquals("找回密码", ((TextView) reg.findViewById(R.id.title_text)).getText().toString());
        SettingPwdActivity screen = next(reg, SettingPwdActivity.class);
        SmsInbox.fresh().arrive(screen, ChongyinServer.lastSms(phone));
        assertEquals(code(phone), ((EditText) screen.findViewById(R.id.verify_code)).getText().toString());
        done(screen, "new-pwd");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // After the reset the old password is refused and the screen stays open, while the new one
        // logs in and finishes it.
        assertFalse(LoginActivityTest.login(phone, "old-pwd").isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginActivityTest.login(phone, "new-pwd").isFinishing());
    }

    @Test
    public void codeRequestRefusedShowsTheServersMessage() {
        String phone = freshPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = askCode(login, R.id.forget_password, phone);
        // Asking a reset code for an unknown phone shows the server's message and opens nothing.
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());

        register(phone, "pwd");
        // The same login screen, now with the phone registered, is refused the other way.
        reg = askCode(login, R.id.register_btn, phone);
        assertEquals("账号已经注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void smsFillsOnlyItsOwnCodeResendCountsDownAndPasswordIsNeeded() {
        String phone = freshPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SettingPwdActivity screen = next(askCode(login, R.id.register_btn, phone), SettingPwdActivity.class);
        EditText code = screen.findViewById(R.id.verify_code);
        Button resend = screen.findViewById(R.id.btn_resend);
        SmsInbox inbox = SmsInbox.fresh();
        // A text whose wording differs from the server's message leaves the field empty even
        // though it holds digits.
        inbox.arrive(screen, "您的找回密码验证码：1234，请勿泄露。");
        assertEquals("", code.getText().toString());
        inbox.arrive(screen, ChongyinServer.lastSms(phone));
        assertEquals(code(phone), code.getText().toString());

        // Done with no password only toasts.
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        assertFalse(resend.isEnabled());
        // Resending stays disabled for 60 seconds after the code was sent.
        assertEquals("60秒后重新获取", resend.getText().toString());
        // 61 seconds of the main looper's clock carry the countdown past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals("重新获取验证码", resend.getText().toString());

        resend.performClick();
        assertFalse(resend.isEnabled());
        // The wait lasts until the countdown has restarted, which marks the new code as sent.
        waitUntil(() -> resend.getText().toString().equals("60秒后重新获取"));
        inbox.arrive(screen, ChongyinServer.lastSms(phone));
        // The newest text from the server replaces the first code.
        assertEquals(code(phone), code.getText().toString());
    }
}
