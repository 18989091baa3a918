/*
 * Checks MainActivity's tab bar against its ViewPager, the home list's clickable halves, and the
 * double-back exit. JUnit creates one instance per test method, so the field initialisers build a
 * fresh activity and pager for every test. The server is started once for the class because the
 * pages load their content from it. Started screens are read back from the shadow activity in
 * launch order, so each click is checked before the next.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's two tabs and pages, the home page's menu, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Built per test instance, so every test starts on the first page with no earlier back press
     * counted.
     */
    private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private ViewPager pager = main.findViewById(R.id.appcenter_viewpager);

    @Test
    public void tabsAndPagesFollowEachOther() {
        // Idling lets posted adapter and page work settle before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        ((RadioButton) main.findViewById(R.id.rb_map)).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The second page's title shows that switching tabs actually brought in the "我的" page.
        assertEquals("我的", ((TextView) pager.getChildAt(1).findViewById(R.id.title_text)).getText().toString());

        // Moving the pager directly checks the reverse link: a page change re-checks the matching
        // radio button and unchecks the other.
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_manage_home)).isChecked());
        assertFalse(((RadioButton) main.findViewById(R.id.rb_map)).isChecked());
    }

    @Test
    public void homeMenuHalvesOpenTheirScreens() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.home_list);
        // Two rows, each split into a left and a right half that open different screens.
        assertEquals(2, list.getChildCount());
        // The second row's left half opens a web page, and its title extra must match the label
        // this row shows.
        View infoHalf = list.getChildAt(1).findViewById(R.id.left);
        list.getChildAt(0).findViewById(R.id.left).performClick();
        assertEquals(PicChongyingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.right).performClick();
        TestSupport.next(main, ProductActivity.class);
        infoHalf.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("http://203.0.113.1/jc/shoot.html", web.getStringExtra("url"));
        assertEquals("晶彩资讯", ((TextView) infoHalf.findViewById(R.id.home_item_name)).getText().toString());
        assertEquals("晶彩资讯", web.getStringExtra("title"));
        list.getChildAt(1).findViewById(R.id.right).performClick();
        TestSupport.next(main, RecommendActivity.class);
    }

    private void back() {
        // Sends only ACTION_DOWN, which is enough for the exit handling shown here to react.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws InterruptedException {
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100); // MainActivity reads the wall clock
        // More than two seconds after the first press, that press no longer counts, so this one
        // only shows the toast again. The third press follows at once and closes the screen.
        back();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        back();
        assertTrue(main.isFinishing());
    }
}
