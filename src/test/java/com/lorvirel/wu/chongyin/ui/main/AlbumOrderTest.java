/*
 * Walks an album order through the real screens against the local server. The home entry opens the
 * template list, and a template and added pages are chosen once album.do's price arrives. Two
 * generated JPEG files are fed back as the picker result, and the order is confirmed, uploaded and
 * looked up on the server. Other tests check the added-page count rules and what happens when the
 * catalogue has no album price. The price is read from the activity's private field by reflection,
 * and every test restores the default catalogue afterwards.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Album making, from the home page's 相册制作 through the template list, the album.do price
 * and added pages, to the submitted album order; then the added-page rules and a missing price.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumOrderTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void defaultCatalogue() {
        TestSupport.defaultCatalogue();
    }

    /** The price album.do gave the screen ("" until the reply is in). */
    private static String price(AlbumTemplateActivity a) {
        // The field is private, so it is read by reflection; a missing or renamed field turns into
        // an AssertionError.
        try {
            Field f = AlbumTemplateActivity.class.getDeclaredField("albumPrice");
            f.setAccessible(true);
            return (String) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static AlbumTemplateActivity templates() {
        AlbumTemplateActivity a = Robolectric.buildActivity(AlbumTemplateActivity.class).setup().get();
        // The wait ends on any value other than "", including null, since "".equals(null) is
        // false.
        TestSupport.waitUntil(() -> !"".equals(price(a)));
        return a;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so rows that are off screen can be inspected
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The one row showing the check mark (a cleared row keeps an empty bitmap drawable). */
    private static int marked(ListView list) {
        int marked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BitmapDrawable d = (BitmapDrawable) ((ImageView) row(list, i).findViewById(R.id.item_template_check)).getDrawable();
            if (d != null && d.getBitmap() != null) {
                // A second marked row fails here, so the helper also proves that the mark is
                // single.
                assertEquals(-1, marked);
                marked = i;
            }
        }
        return marked;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Ticks (or not) added pages, types the count and taps 上传照片; gives the screen started, if any. */
    private static Intent upload(AlbumTemplateActivity a, boolean add, String pages) {
        ((CheckBox) a.findViewById(R.id.add_page_check)).setChecked(add);
        ((EditText) a.findViewById(R.id.add_page_et)).setText(pages);
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "上传照片", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Null when the screen refused and started nothing; otherwise the intent is consumed.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void albumOrderFromTemplateToOrderNumber() throws Exception {
        // 138 is followed by eight zero-padded digits from the clock, e.g. a remainder of 1234
        // gives 13800001234, so each run's order can be told apart on the server by its phone.
        String phone = String.format("138%08d", Math.floorMod(System.nanoTime(), 100000000L));
        UserInfoPref.getInstance(RuntimeEnvironment.getApplication()).putUserName("王五").putUserPhone(phone)
                .putUserSexFormat("女").putUserAddressFormat("解放路3号");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, "相册制作", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AlbumTemplateActivity templates = TestSupport.next(home, AlbumTemplateActivity.class);
        assertEquals("选择模板", text(templates.getWindow().getDecorView(), R.id.title_text));
        ListView list = templates.findViewById(R.id.template_list_view);
        assertEquals(60, list.getAdapter().getCount());
        assertEquals("模板1 模板60", text(row(list, 0), R.id.item_template_title) + " " + text(row(list, 59), R.id.item_template_title));
        // The first template is marked before any tap; tapping position 2 moves the mark there,
        // which later shows as 模板3 and album number 03.
        assertEquals(0, marked(list));
        list.performItemClick(null, 2, 2);
        assertEquals(2, marked(list));

        found.clear();
        templates.getWindow().getDecorView().findViewsWithText(found, "查看模板样式", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals("查看模板样式", shadowOf(templates).getNextStartedActivity().getStringExtra("title"));

        // The default catalogue is expected to give 198; with four added pages the order later
        // totals 298, so each added page adds 25.
        TestSupport.waitUntil(() -> "198".equals(price(templates)));
        Intent toChoose = upload(templates, true, "4");
        assertEquals(PicChooseActivity.class.getName(), toChoose.getComponent().getClassName());
        PicChooseActivity choose = Robolectric.buildActivity(PicChooseActivity.class, toChoose).setup().get();
        // The picker intent this screen records is answered below with a result that carries the
        // two file paths under pathList.
        choose.findViewById(R.id.choose_confirm).performClick();
        File dir = Files.createTempDirectory("album").toFile();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "P" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(f)) {
                // Small real JPEGs are written so that the files decode as images.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getPath());
        }
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", paths));
        choose.findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        OrderPublishActivity publish = TestSupport.next(choose, OrderPublishActivity.class);
        ListView rows = publish.findViewById(R.id.order_list);
        // Position 1 is expected to show the chosen template's description with the size chooser
        // hidden.
        View first = row(rows, 1);
        assertEquals("模板3", text(first, R.id.template_desc));
        assertEquals(View.GONE, first.findViewById(R.id.size_ll).getVisibility());
        TextView total = ((View) publish.findViewById(R.id.order_confirm).getParent()).findViewById(R.id.order_money);
        // 198 plus four added pages at 25 each gives 298; the total first shows one decimal and
        // shows two after the copies change.
        assertEquals("298.0", total.getText().toString());
        // copies of a photo keep the album's flat price
        PrintOrderTest.copies(publish, 0, "2");
        assertEquals("298.00", total.getText().toString());
        publish.findViewById(R.id.order_confirm).performClick();

        PicUploadActivity upload = TestSupport.next(publish, PicUploadActivity.class);
        // Peek leaves the intent in place so TestSupport.next can take it; the upload finishes on
        // other threads, hence the wait.
        TestSupport.waitUntil(() -> shadowOf(upload).peekNextStartedActivity() != null);
        OrderDetailActivity detail = TestSupport.next(upload, OrderDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        // The order number arrives from the server after the screen opens, so it is polled.
        TestSupport.waitUntil(() -> !text(screen, R.id.order_orderNo).isEmpty());
        assertEquals("模板3", text(screen, R.id.template_desc));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.template_desc).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.size_ll).getVisibility());
        assertEquals("298.00元", text(screen, R.id.order_totalMoney));
        JsonObject stored = PrintOrderTest.orderOnServer(text(screen, R.id.order_orderNo));
        // The album number is the template position plus one, padded to two digits: position 2
        // gives 03.
        assertEquals("03 298.00 " + phone, stored.get("albumno").getAsString() + " "
                + stored.get("totalprice").getAsString() + " " + stored.get("cellphone").getAsString());
    }

    @Test
    public void addedPagesMustBeANonZeroEvenNumberAndEachAddsItsPrice() {
        AlbumTemplateActivity a = templates();
        // Empty and zero counts are rejected with one message and an odd count with another, and
        // the screen stays open throughout.
        assertNull(upload(a, true, ""));
        assertEquals("请输入加页数", ShadowToast.getTextOfLatestToast());
        assertNull(upload(a, true, "0"));
        assertEquals("请输入加页数", ShadowToast.getTextOfLatestToast());
        assertNull(upload(a, true, "3"));
        assertEquals("加页数须为偶数", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Six added pages give 198 + 6 × 25 = 348; the first template, position 0, gives album
        // number 01.
        Order order = (Order) upload(a, true, "6").getSerializableExtra("order");
        assertEquals(348.0, order.getMoney(), 0);
        assertTrue(order.isAlbumType());
        assertEquals("01 模板1", order.getAlbumTemplate() + " " + order.getAlbumDesc());
        // With the box unticked, the typed count, even an odd one, is ignored and the base price
        // stays.
        assertEquals(198.0, ((Order) upload(a, false, "3").getSerializableExtra("order")).getMoney(), 0);
    }

    @Test
    public void withNoPriceTheScreenSaysSoAndCloses() throws Exception {
        // An album object with no fields leaves the screen without a price.
        TestSupport.serveCatalogue("{\"album\":{}}");
        AlbumTemplateActivity a = templates();
        assertNull(upload(a, false, ""));
        assertEquals("未获取到相册价格，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
