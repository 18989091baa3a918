/*
 * Checks HomePageActivity's menu by finding each entry through its title text, clicking it, and
 * reading the intent Robolectric recorded. Five entries start an activity. The contact entry
 * instead shows a dialog whose neutral button only closes it and whose negative button starts a
 * dial intent. Each test gets a fresh home activity, since JUnit creates a new instance of the
 * class for every test method.
 */
package com.lorvirel.wu.chongyin.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.ui.main.AlbumTemplateActivity;
import com.lorvirel.wu.chongyin.ui.main.PicChongyingActivity;
import com.lorvirel.wu.chongyin.ui.main.RecommendActivity;
import com.lorvirel.wu.chongyin.ui.main.WebViewActivity;
import com.lorvirel.wu.chongyin.ui.me.MyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The home page's six menu entries open their screens; 联系我们 offers to dial the shop. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

    private void tap(int title) {
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, home.getString(title), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may carry the title, so a duplicate or missing label fails here rather
        // than clicking the wrong view.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private Intent opened(int title, Class<?> cls) {
        tap(title);
        // getNextStartedActivity also removes the intent, so each call sees only the activity
        // started by this tap.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        opened(R.string.home_title_1, PicChongyingActivity.class);
        opened(R.string.home_title_2, AlbumTemplateActivity.class);
        Intent web = opened(R.string.home_title_3, WebViewActivity.class);
        assertEquals("http://203.0.113.10/jc/shoot.html", web.getStringExtra("url"));
        assertEquals("晶彩资讯", web.getStringExtra("title"));
        opened(R.string.home_title_4, RecommendActivity.class);
        // Title 5 is left out here because it opens a dialog, which the next test covers.
        opened(R.string.home_title_6, MyActivity.class);
    }

    @Test
    public void contactUsDialsTheShopOnlyAfterConfirming() {
        tap(R.string.home_title_5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否拨打客服电话 4000000000 ？",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button_neutral).performClick();
        assertFalse(dialog.isShowing());
        // Null proves the neutral button started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        tap(R.string.home_title_5);
        // The button is looked up on the dialog captured from the first tap.
        dialog.findViewById(R.id.button_negative).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
