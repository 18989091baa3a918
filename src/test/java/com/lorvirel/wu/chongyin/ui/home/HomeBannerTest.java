/*
 * Drives HomePageActivity's banner against the local server. A two-banner catalogue must give two
 * dots and one page per banner, and tapping a page opens WebViewActivity with the server-relative
 * url made absolute. A hand-built stream of touch events checks that small jitter still counts as
 * a tap while a long horizontal move does not. An empty banner list must leave the pager without
 * an adapter and with no dots. Each test's catalogue is cleared afterwards, so the next test gets
 * the default one.
 */
package com.lorvirel.wu.chongyin.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.widget.DotsView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The home banner shows the pages that banner.do serves, through the real HttpReceiver and
 * BannerView.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void defaultCatalogue() {
        TestSupport.defaultCatalogue();
    }

    @Test
    public void twoBannersGiveTwoDotsAndOpenTheirPages() throws Exception {
        TestSupport.serveCatalogue("{\"banners\":[{\"pic\":\"/pics/banner1.png\",\"url\":\"/pages/a.html\"},"
                + "{\"pic\":\"/pics/banner2.png\",\"url\":\"/pages/b.html\"}]}");
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        final DotsView dots = activity.findViewById(R.id.dots);
        // The dots are added when the banner.do reply reaches the main thread, so the count is
        // polled rather than read once.
        TestSupport.waitUntil(() -> dots.getChildCount() == 2);
        assertEquals(View.VISIBLE, dots.getVisibility());

        ViewPager pager = activity.findViewById(R.id.banner_view_pager);
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lorvirel.wu.chongyin.ui.main.WebViewActivity", web.getComponent().getClassName());
        // The catalogue's url is relative; the screen is expected to put the server's address in
        // front.
        assertEquals(server.ChongyinServer.address() + "/pages/a.html", web.getStringExtra("url"));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, and the event is recycled after dispatch because
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapThatJittersStillOpensThePageAndASwipeDoesNot() throws Exception {
        TestSupport.serveCatalogue("{\"banners\":[{\"pic\":\"/pics/banner1.png\",\"url\":\"/pages/a.html\"},"
                + "{\"pic\":\"/pics/banner2.png\",\"url\":\"/pages/b.html\"}]}");
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.banner_view_pager);
        TestSupport.waitUntil(() -> pager.getChildCount() > 0);
        View banner = pager.getChildAt(0);

        touch(banner, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 0; i < 40; i++) {
            // Alternates between offsets of 0 and 3 px on both axes, e.g. i = 1 gives (23, 23), so
            // the finger never strays more than three pixels.
            touch(banner, MotionEvent.ACTION_MOVE, 20 + i % 2 * 3, 20 + i % 2 * 3);
        }
        touch(banner, MotionEvent.ACTION_UP, 21, 21);
        // With a condition that is always true this only idles the looper once, running anything
        // the tap posted.
        TestSupport.waitUntil(() -> true);
        assertEquals(server.ChongyinServer.address() + "/pages/a.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        touch(banner, MotionEvent.ACTION_DOWN, 20, 20);
        // A 110 px move to the right counts as a swipe, so no page may be opened.
        touch(banner, MotionEvent.ACTION_MOVE, 130, 20);
        touch(banner, MotionEvent.ACTION_UP, 130, 20);
        TestSupport.waitUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noBannersLeaveTheBannerAsItWas() throws Exception {
        TestSupport.serveCatalogue("{\"banners\":[]}");
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // A fixed 1.5 s wait while pumping the looper, because a reply with no banners brings no
        // change to wait for.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, ((DotsView) activity.findViewById(R.id.dots)).getChildCount());
        assertNull(((ViewPager) activity.findViewById(R.id.banner_view_pager)).getAdapter());
    }
}
