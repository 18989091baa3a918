/*
 * Covers the personal info screen opened from MyActivity after its fetch has filled
 * BaseApplication's user fields. The birthday comes from BirthdaySetActivity, whose wheels are
 * dragged with touch events, and returns as a result delivered by hand. Saving posts to the
 * server, and reopening shows the fetched value; empty fields are refused before any request.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.me.MyActivity;
import com.lorvirel.wu.chongyin.ui.me.MyScreenTest;
import com.lorvirel.wu.chongyin.widget.WheelView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's details: shown from the last fetch, birthday picked on the wheels, saved
 * through editpersoninfo.do.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * One server for every test in the class.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void logOut() {
        // Clears in-memory and stored login, so each test logs in by itself.
        BaseApplication.gContext.reset();
        UserInfoPref.getInstance(BaseApplication.gContext).putUserToken("");
    }

    /** The My screen after its fetch, then its personal info button. */
    private static UserInfoActivity openFromMyScreen(String phone) {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // MyActivity's fetch fills userPhone; the info screen is opened only after it has arrived.
        TestSupport.waitUntil(() -> phone.equals(BaseApplication.gContext.userPhone));
        my.findViewById(R.id.personal_info_btn).performClick();
        return TestSupport.next(my, UserInfoActivity.class);
    }

    /** Drags the wheel as a finger would until the item at index is in the middle. */
    private static void drag(WheelView wheel, int index) {
        // The helper takes five rows as showing in the wheel's height.
        int itemHeight = wheel.getHeight() / 5;
        // Dragging down moves toward lower indexes: from item 0 to 30 the finger moves up by 30
        // row heights.
        float move = (wheel.getCurrentItem() - index) * itemHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + move, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + move, 0));
        // A drag that ends elsewhere fails at once.
        assertEquals(index, wheel.getCurrentItem());
    }

    @Test
    public void birthdayPickedOnTheWheelsIsSavedAndFetchedAgain() {
        String phone = MyScreenTest.logIn();
        UserInfoActivity info = openFromMyScreen(phone);
        assertEquals(phone, MyScreenTest.text(info, R.id.phone_et));
        assertEquals("", MyScreenTest.text(info, R.id.birthday_tv));

        info.findViewById(R.id.birthday_ll).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(BirthdaySetActivity.class.getName(), pick.intent.getComponent().getClassName());
        BirthdaySetActivity wheels = Robolectric.buildActivity(BirthdaySetActivity.class, pick.intent).setup().get();
        WheelView month = wheels.findViewById(R.id.birthday_set_month);
        // January first, so that day 31 (index 30) exists when the day wheel is set.
        drag(month, 0);
        drag((WheelView) wheels.findViewById(R.id.birthday_set_day), 30);
        // Index 100 is 2000 on a year wheel whose first entry the test counts as 1900.
        drag((WheelView) wheels.findViewById(R.id.birthday_set_year), 2000 - 1900);
        // Switching to February in 2000 leaves day 29, as the expected 2000-02-29 shows.
        drag(month, 1);
        wheels.findViewById(R.id.right_text).performClick();
        // The wheels' result and code are handed back to the info screen by hand.
        shadowOf(info).receiveResult(pick.intent, shadowOf(wheels).getResultCode(), shadowOf(wheels).getResultIntent());
        assertEquals("2000-02-29", MyScreenTest.text(info, R.id.birthday_tv));

        info.findViewById(R.id.right_text).performClick();
        TestSupport.waitUntil(() -> "个人信息已保存".equals(ShadowToast.getTextOfLatestToast()));

        // Emptying the cached birthday makes the later check depend on the new fetch.
        BaseApplication.gContext.userBirthday = "";
        info = openFromMyScreen(phone);
        TestSupport.waitUntil(() -> "2000-02-29".equals(BaseApplication.gContext.userBirthday));
        assertEquals("2000-02-29", MyScreenTest.text(info, R.id.birthday_tv));
    }

    @Test
    public void saveWithAnEmptyFieldOnlyToasts() {
        String phone = MyScreenTest.logIn();
        UserInfoActivity info = openFromMyScreen(phone);
        info.findViewById(R.id.right_text).performClick();
        // A fresh account has no birthday, so saving is refused.
        assertEquals("手机号码和生日不能为空", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.birthday_ll).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        // A birthday result is delivered directly, without the wheels, so only the phone is then
        // empty.
        shadowOf(info).receiveResult(pick, 105, new Intent().putExtra("birthday", "1990-05-06"));
        ((TextView) info.findViewById(R.id.phone_et)).setText("");
        ShadowToast.reset();
        info.findViewById(R.id.right_text).performClick();
        assertEquals("手机号码和生日不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused save sent editpersoninfo.do.
        assertEquals(0, MyScreenTest.sent("editpersoninfo.do"));
    }
}
