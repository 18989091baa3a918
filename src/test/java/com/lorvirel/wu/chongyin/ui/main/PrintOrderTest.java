/*
 * Drives the print order end to end under Robolectric against the local server started once per
 * class: publish() turns a prints() order and real JPEG files into a running OrderPublishActivity,
 * copies() and courier() change copies and delivery, and the totals are read through total(). The
 * main flow goes on through the contact screen, PicUploadActivity and OrderDetailActivity, then
 * reads the stored order back with orderOnServer(). Contact details are kept in UserInfoPref,
 * which the tests set or clear before they publish.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.bean.ImageBean;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.ChongyinServer;

/**
 * Photo prints from the order screen on: the contact details and totals, the photo upload and
 * the submitted order's number.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintOrderTest {

    /**
     * Runs once before any test in the class, so every test posts to the same server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** What PicChooseActivity hands on: the order and real photo files. */
    private static OrderPublishActivity publish(Order order, int photos) throws Exception {
        // Each call gets its own temporary directory, so the IMG_0, IMG_1 names never meet files
        // from an earlier test.
        File dir = Files.createTempDirectory("photos").toFile();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            File f = new File(dir, "IMG_" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(f)) {
                // Widths differ per photo (400, 401, ...), so each file's JPEG bytes differ and
                // the later byte comparison can tell which photo reached the server.
                Bitmap.createBitmap(400 + i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getPath());
        }
        // The screen reads the order under "order" and the file paths under "images"; setup()
        // takes it through create, start and resume, so the rows exist when it returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPublishActivity.class)
                .putExtra("order", order).putStringArrayListExtra("images", paths);
        return Robolectric.buildActivity(OrderPublishActivity.class, intent).setup().get();
    }

    /**
     * money is the price of one copy as the rows show it; an ID photo gets the "二寸" size and the
     * TwoCun flag, which the sheet-of-eight test relies on.
     */
    private static Order prints(double money, boolean idPhoto) {
        Order order = new Order();
        order.setMoney(money);
        order.setSelect(idPhoto ? "二寸" : "4R(光面)");
        order.setTwoCun(idPhoto);
        return order;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The order's total (the rows have an order_money of their own). */
    private static String total(Activity a) {
        // Rows carry a view with the same order_money id, so the search starts from the confirm
        // button's parent to reach the total and not the first row's price.
        return ((TextView) ((View) a.findViewById(R.id.order_confirm).getParent()).findViewById(R.id.order_money))
                .getText().toString();
    }

    /** Types copies for a row in the copies dialog and confirms. */
    static void copies(OrderPublishActivity a, int row, String num) {
        ((ListView) a.findViewById(R.id.order_list)).performItemClick(null, row, row);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num)).setText(num);
        // The dialog stays open when the number is refused, so after an empty or zero entry the
        // test can still reach the dialog's cancel button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    /**
     * Position 1 is the courier choice, which adds 10 to the total (2.4 becomes 12.4); position 0
     * takes it off again.
     */
    private static void courier(OrderPublishActivity a, int position) {
        ((Spinner) a.findViewById(R.id.game_recharge_sgame)).setSelection(position);
        TestSupport.waitUntil(() -> true);
    }

    /**
     * setDoOutput makes this a POST with the order number as form body; the "data" object holds
     * what the server stored for that order.
     */
    static JsonObject orderOnServer(String orderno) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ChongyinServer.address() + "/jcai/order.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("orderno=" + orderno).getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void printOrderFromPublishToOrderNumber() throws Exception {
        // An empty stored name means the screen starts without contact details, which the refused
        // confirm just below needs.
        UserInfoPref.getInstance(RuntimeEnvironment.getApplication()).putUserName("");
        OrderPublishActivity publish = publish(prints(1.2, false), 2);
        ListView list = publish.findViewById(R.id.order_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second photo: size, the 非过塑 type, the price of one copy and one copy.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("4R(光面) 非过塑 1.2 1", text(row, R.id.order_daxiao) + " " + text(row, R.id.order_type) + " "
                + text(row, R.id.order_money) + " " + text(row, R.id.order_num));
        // Two photos at one copy each: 2 × 1.2 = 2.4.
        assertEquals("2.4", total(publish));
        publish.findViewById(R.id.order_confirm).performClick();
        assertEquals("请填写您的个人信息", ShadowToast.getTextOfLatestToast());
        // Without contact details confirm only toasts and starts no other screen.
        assertNull(shadowOf(publish).getNextStartedActivity());

        // contact details
        publish.findViewById(R.id.order_message).performClick();
        // Peeked, not taken, so the same intent can be handed back with the result once the
        // contact screen finishes.
        Intent toPerson = shadowOf(publish).peekNextStartedActivity();
        PersonMessageActivity person = TestSupport.next(publish, PersonMessageActivity.class);
        // A new phone each run: 139 plus the last eight digits of nanoTime, floorMod keeping them
        // non-negative (nanoTime ending in 12345678 gives 13912345678). The upload folder name
        // starts with it.
        String phone = String.format("139%08d", Math.floorMod(System.nanoTime(), 100000000L));
        ((EditText) person.findViewById(R.id.order_name)).setText("张三");
        ((EditText) person.findViewById(R.id.order_phone)).setText(phone);
        ((EditText) person.findViewById(R.id.order_address)).setText("中山路1号");
        ((RadioButton) person.findViewById(R.id.order_radio2)).setChecked(true);
        person.findViewById(R.id.order_confirm).performClick();
        assertTrue(person.isFinishing());
        // Robolectric does not route results between activities, so the contact screen's result
        // intent is delivered to the order screen by hand.
        shadowOf(publish).receiveResult(toPerson, Activity.RESULT_OK, shadowOf(person).getResultIntent());
        // The contact line reads the name, two spaces, then the phone.
        assertEquals("张三  " + phone, text(publish, R.id.order_message));

        copies(publish, 0, "3");
        // Row 0 at 3 copies and row 1 at 1: 4 × 1.2 = 4.80, shown with two decimals after a copies
        // change.
        assertEquals("4.80", total(publish));
        courier(publish, 1);
        // The courier adds 10: 4.8 + 10 = 14.8, shown with one decimal after a delivery change.
        assertEquals("14.8", total(publish));

        List<Intent> progress = new ArrayList<>();
        // Collects every upload progress broadcast so the last one can be checked once the upload
        // is over.
        publish.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent);
            }
        }, new IntentFilter(HttpReceiver.ACTION_UPLOADING), Context.RECEIVER_NOT_EXPORTED);
        publish.findViewById(R.id.order_confirm).performClick();
        PicUploadActivity upload = TestSupport.next(publish, PicUploadActivity.class);
        // The upload screen starts the detail screen only when it is done, so this wait marks the
        // end of the upload.
        TestSupport.waitUntil(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Intent last = progress.get(progress.size() - 1);
        // The defaults differ (-1 and 0), so a last broadcast without both extras fails instead of
        // passing.
        assertEquals(last.getLongExtra("total", -1), last.getLongExtra("current", 0));
        Intent toDetail = shadowOf(upload).peekNextStartedActivity();
        // The detail intent carries the server folder name under "images" and the order under
        // "order".
        String folder = toDetail.getStringExtra("images");
        assertTrue(folder.startsWith(phone + "_"));
        // Uploaded names are position then copies: the second photo at one copy is 2_1.jpg, and
        // its bytes must equal the local file's.
        assertArrayEquals(Files.readAllBytes(new File(((Order) toDetail.getSerializableExtra("order"))
                .getImages().get(1).getUrl()).toPath()), ChongyinServer.uploaded(folder, "2_1.jpg"));

        OrderDetailActivity detail = TestSupport.next(upload, OrderDetailActivity.class);
        // The order number appears only after the detail screen's own request answers.
        TestSupport.waitUntil(() -> !text(detail, R.id.order_orderNo).isEmpty());
        String orderno = text(detail, R.id.order_orderNo);
        assertEquals("张三", text(detail, R.id.order_name));
        assertEquals("中山路1号", text(detail, R.id.order_address));
        assertEquals("4R(光面)", text(detail, R.id.order_daxiao));
        // 3 copies of the first photo plus 1 of the second make 4.
        assertEquals("4张", text(detail, R.id.order_detail_totalNum));
        assertEquals("14.8元", text(detail, R.id.order_totalMoney));
        // Courier position 1 shows as 快递.
        assertEquals("快递", text(detail, R.id.order_yunsong));
        JsonObject stored = orderOnServer(orderno);
        assertEquals("14.8", stored.get("totalprice").getAsString());
        JsonArray photos = stored.getAsJsonArray("photos");
        // The first photo at three copies is stored as 1_3.jpg under the folder on the photo
        // bucket host.
        assertEquals("http://photo-bucket.example/" + folder + "/1_3.jpg", photos.get(0).getAsJsonObject().get("url").getAsString());
        for (int i = 0; i < 2; i++) {
            assertTrue(photos.get(i).getAsJsonObject().get("received").getAsBoolean());
        }

        // Online payment opens PaymentActivity carrying the order with the same number.
        detail.findViewById(R.id.order_online).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderno, ((Order) pay.getSerializableExtra("order")).getOrderno());
        detail.findViewById(R.id.right_text).performClick();
        assertEquals(HomePageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Both the right title button and back lead to the home screen.
        detail.onBackPressed();
        assertEquals(HomePageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // the next order has the contact details already
        assertEquals("张三  " + phone, text(publish(prints(1.2, false), 1), R.id.order_message));
    }

    @Test
    public void idPhotosAreChargedBySheetsOfEightPlusTheCourierFee() throws Exception {
        // Two ID photo rows at one copy each cost one sheet each: 2 × 15 = 30.0.
        OrderPublishActivity publish = publish(prints(15.0, true), 2);
        ListView list = publish.findViewById(R.id.order_list);
        assertEquals("30.0", total(publish));
        copies(publish, 0, "9");
        // The row still shows the 9 typed copies even though the charge is per sheet.
        assertEquals("9", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_num)).getText());
        // 9 copies need two sheets of eight (30) and row 1 one sheet (15): 45.00.
        assertEquals("45.00", total(publish));
        copies(publish, 1, "16");
        // 16 copies fill exactly two sheets: 30 + 30 = 60.00.
        assertEquals("60.00", total(publish));
        copies(publish, 1, "17");
        // 17 copies spill onto a third sheet: 30 + 45 = 75.00.
        assertEquals("75.00", total(publish));
        courier(publish, 1);
        // Adding the courier: 75 + 10 = 85.0.
        assertEquals("85.0", total(publish));
        copies(publish, 1, "8");
        // 8 copies are one sheet again: 30 + 15 + 10 = 55.00.
        assertEquals("55.00", total(publish));
        courier(publish, 0);
        // Dropping the courier: 55 - 10 = 45.0.
        assertEquals("45.0", total(publish));

        // An empty count is refused with a toast and the dialog stays open.
        copies(publish, 0, "");
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        copies(publish, 0, "0");
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        // Cancel closes the dialog with the total unchanged at 45.0.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("45.0", total(publish));
    }

    @Test
    public void aCommaLocaleKeepsTheTotalReadable() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting would write 2,4; the total must still read with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderPublishActivity publish = publish(prints(1.2, false), 2);
            assertEquals("2.4", total(publish));
            courier(publish, 1);
            assertEquals("12.4", total(publish));
        } finally {
            // The default locale is JVM-wide, so it is put back even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    /** The image a view shows once loaded. */
    private static Bitmap shown(ImageView view) {
        // Images load in the background, so the wait lasts until the view has a drawable.
        TestSupport.waitUntil(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void orderRowsShowSmallThumbnailsWhileTheBannerStaysLarge() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.banner_view_pager);
        // The pager gets children only once the banner has been loaded.
        TestSupport.waitUntil(() -> pager.getChildCount() > 0);
        // The banner keeps its full 320-pixel width while order rows get scaled-down thumbnails.
        assertEquals(320, shown((ImageView) pager.getChildAt(0)).getWidth());

        OrderPublishActivity publish = publish(prints(1.2, false), 1);
        ListView list = publish.findViewById(R.id.order_list);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(shown(row.findViewById(R.id.order_image)).getWidth() <= 150);
    }

    @Test
    public void aFailedUploadTellsTheUser() throws Exception {
        // Stored contact details let confirm go straight to the upload.
        UserInfoPref.getInstance(RuntimeEnvironment.getApplication()).putUserName("李四").putUserPhone("13700000001")
                .putUserSexFormat("男").putUserAddressFormat("人民路2号");
        OrderPublishActivity publish = publish(prints(1.2, false), 2);
        ListView list = publish.findViewById(R.id.order_list);
        // Deleting the second photo's file makes its upload fail while the first still has a file.
        new File(((ImageBean) list.getAdapter().getItem(1)).getUrl()).delete();
        publish.findViewById(R.id.order_confirm).performClick();
        PicUploadActivity upload = TestSupport.next(publish, PicUploadActivity.class);
        TestSupport.waitUntil(() -> "照片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed photo is named by its 1-based position, here 第2张, and no next screen is
        // started.
        assertEquals("第2张照片上传失败，请返回重试", text(upload, R.id.pic_upload_text));
        assertNull(shadowOf(upload).getNextStartedActivity());
    }
}
