package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import server.ChongyinServer;

/** The goods (product.do) and tips (column.do) lists open the chosen page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class GoodsAndTipsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void defaultCatalogue() {
        TestSupport.defaultCatalogue();
    }

    /** Waits for the list's rows, taps row {@code index}, and returns the page it opened (or null). */
    private WebViewActivity tapRow(Activity screen, int list, int rows, int index, String name) {
        ListView view = screen.findViewById(list);
        // Rows come from the network reply, so the child count is polled.
        TestSupport.waitUntil(() -> view.getChildCount() == rows);
        assertEquals(name, ((TextView) view.getChildAt(index)).getText().toString());
        // Rows are read as child views, so index must fall within the laid-out rows, and each row
        // must be a TextView.
        view.performItemClick(view.getChildAt(index), index, index);
        // Peek consumes no intent when nothing opened, so the test can return null and still check
        // the toast.
        return shadowOf(screen).peekNextStartedActivity() == null ? null : TestSupport.next(screen, WebViewActivity.class);
    }

    private void assertPage(WebViewActivity page, String url, String title) {
        assertEquals(title, ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        // Robolectric's WebView shadow records the URL rather than loading it, so this checks what
        // the screen asked for.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void goodsOpenTheChosenProductsPage() {
        ProductActivity goods = Robolectric.buildActivity(ProductActivity.class).setup().get();
        assertPage(tapRow(goods, R.id.home_list, 4, 1, "水晶相册"),
                ChongyinServer.address() + "/pages/product-crystal-album.html", "水晶相册");
    }

    @Test
    public void goodsWithAWrongAddressShowTheToast() throws Exception {
        // One link has an ftp scheme and the other has no scheme at all.
        TestSupport.serveCatalogue("{\"products\":[{\"name\":\"相框\",\"url\":\"ftp://example.com/a\"},{\"name\":\"台历\",\"url\":\"www.example.com/b\"}]}");
        ProductActivity goods = Robolectric.buildActivity(ProductActivity.class).setup().get();
        assertNull(tapRow(goods, R.id.home_list, 2, 0, "相框"));
        assertEquals("加载的网页不存在或者不正确", ShadowToast.getTextOfLatestToast());
        assertPage(tapRow(goods, R.id.home_list, 2, 1, "台历"), "http://www.example.com/b", "台历");
    }

    @Test
    public void tipsOpenTheChosenColumnAndRejectMissingLinks() throws Exception {
        RecommendActivity tips = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        assertEquals("晶彩生活", ((TextView) tips.findViewById(R.id.title_text)).getText().toString());
        assertPage(tapRow(tips, R.id.recommend_list, 4, 3, "优惠活动"),
                ChongyinServer.address() + "/pages/column-offers.html", "优惠活动");

        // The list is still expected to hold four rows, with the mailto link in row 1 and an empty
        // name in row 3.
        TestSupport.serveCatalogue("{\"columns\":[{\"name\":\"摄影技巧\",\"url\":\"/pages/c.html\"},{\"name\":\"器材\",\"url\":\"mailto:x\"}]}");
        tips = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        assertNull(tapRow(tips, R.id.recommend_list, 4, 1, "器材"));
        assertEquals("加载的网页不存在或者不正确", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes sure the next assertion sees the toast from the next
        // tap, not the one before.
        ShadowToast.reset();
        assertNull(tapRow(tips, R.id.recommend_list, 4, 3, ""));
        assertEquals("加载的网页不存在或者不正确", ShadowToast.getTextOfLatestToast());
    }
}
