/*
 * Walks the photo-print flow through real screens. A ContentProvider on the media authority
 * supplies image rows, and JPEGs written to a temporary folder give those rows real files. Each
 * next screen is taken from the previous screen's started intent with TestSupport.next. Where a
 * screen starts another for a result, the test carries the result back by hand with receiveResult,
 * since Robolectric does not deliver it on its own. Two smaller tests start AlbumSelectActivity
 * and PicChooseActivity directly to pin down the selection count, select-all, pick order,
 * long-press delete and the empty state.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.adapter.PicAdapter;
import com.lorvirel.wu.chongyin.bean.ImageItem;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Photo prints up to the order screen: from 照片冲印 on the home page through the price form, the
 * phone's albums, picking and preview to the start of OrderPublishActivity; then the pick and
 * delete rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPrintPathTest {

    /**
     * A new folder per test. The paths of the files written here end up in the provider rows and
     * in the order's image list.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** MediaStore as the device gives it: the images' rows, newest first. */
    public static class Photos extends ContentProvider {
        /**
         * Must be set before the provider is queried. Every query returns all rows whatever the
         * URI, projection, selection or sort, so the array order is the order the app sees.
         */
        static Object[][] rows;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Columns in the order photo() fills them: path, file size, bucket id and bucket name.
            MatrixCursor c = new MatrixCursor(new String[]{Media.DATA, Media.SIZE, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME});
            for (Object[] row : rows) c.addRow(row);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Writes a w x h JPEG and gives its MediaStore row in the bucket. */
    private Object[] photo(String name, int w, int h, String bucket) throws Exception {
        File f = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bucket id is the name's hashCode, so rows with the same bucket name group into one
        // album. The size is the JPEG's real length on disk.
        return new Object[]{f.getPath(), f.length(), bucket.hashCode(), bucket};
    }

    /** Lays the grid out, as a frame would, and gives its row at position. */
    private static View row(GridView grid, int position) {
        // Idling first lets posted adapter changes land. The fixed 480x800 layout then creates the
        // child views, which GridView builds only during layout, so getChildAt can reach every
        // row, since all of them fit.
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.getChildAt(position);
    }

    /** Taps the view id in the grid's row at position. */
    private static View tap(GridView grid, int position, int id) {
        View v = row(grid, position).findViewById(id);
        v.performClick();
        return v;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void picksPhotosAndOpensTheOrderForm() throws Exception {
        // all under 300 KB, so each pick also warns
        Object[] first = photo("a.jpg", 50, 50, "Camera");
        Object[] second = photo("b.jpg", 60, 40, "Camera");
        Photos.rows = new Object[][]{first, second, photo("c.jpg", 30, 30, "Screenshots")};
        // Registers Photos under the media authority, so MediaStore image queries reach it.
        Robolectric.buildContentProvider(Photos.class).create("media");

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The home entry is found by its visible label, which is all the test needs from it.
        home.getWindow().getDecorView().findViewsWithText(found, "照片冲印", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        PicChongyingActivity form = TestSupport.next(home, PicChongyingActivity.class);
        // radio3 with check1 set gives the size, price and option the final order must carry, the
        // option showing up as isGuosu.
        form.findViewById(R.id.radio3).performClick();
        form.findViewById(R.id.check1).performClick();
        form.findViewById(R.id.right_text).performClick();

        PicChooseActivity choose = TestSupport.next(form, PicChooseActivity.class);
        choose.findViewById(R.id.choose_confirm).performClick();
        // The intent is only peeked, so TestSupport.next can still take it. The test keeps it to
        // return the albums' result to the right request later.
        Intent toAlbums = shadowOf(choose).peekNextStartedActivity();
        AlbueActivity albums = TestSupport.next(choose, AlbueActivity.class);
        GridView grid = albums.findViewById(R.id.grid_album);
        // Three rows in two bucket names give two albums.
        assertEquals(2, grid.getAdapter().getCount());
        View camera = row(grid, 0);
        assertEquals("Camera 2张", ((TextView) camera.findViewById(R.id.name)).getText() + " " + ((TextView) camera.findViewById(R.id.count)).getText());
        ImageView cover = camera.findViewById(R.id.image);
        // The cover loads asynchronously, so the test polls for a drawable. It must be the 50x50
        // a.jpg, the bucket's first row, and so it is square.
        TestSupport.waitUntil(() -> cover.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        assertEquals("the first, square photo", shown.getWidth(), shown.getHeight());

        grid.performItemClick(camera, 0, 0);
        Intent toPick = shadowOf(albums).peekNextStartedActivity();
        AlbumSelectActivity pick = TestSupport.next(albums, AlbumSelectActivity.class);
        GridView photos = pick.findViewById(R.id.grid_album);
        // Picking row 1 before row 0 fixes the order the order form receives: b.jpg before a.jpg.
        tap(photos, 1, R.id.isselected);
        tap(photos, 0, R.id.isselected);
        pick.findViewById(R.id.right_text).performClick();
        // The pick screen's result is handed to the album list, which then finishes and passes the
        // paths on. That result is in turn handed to the choose screen.
        shadowOf(albums).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(albums.isFinishing());
        shadowOf(choose).receiveResult(toAlbums, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());

        GridView chosen = choose.findViewById(R.id.choose_list);
        // Clicking the second chosen photo opens the preview on it, numbered 2/2.
        chosen.performItemClick(row(chosen, 1), 1, 1);
        PicShowActivity show = TestSupport.next(choose, PicShowActivity.class);
        assertEquals("2/2", text(show, R.id.screen_viewPager_num));

        choose.findViewById(R.id.right_text).performClick();
        // Confirming the dialog starts OrderPublishActivity with the paths in pick order and the
        // Order built by the price form.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Intent publish = shadowOf(choose).getNextStartedActivity();
        assertEquals(OrderPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(Arrays.asList(second[0], first[0]), publish.getStringArrayListExtra("images"));
        Order order = (Order) publish.getSerializableExtra("order");
        assertEquals("4R(光面) (102x152) 1.3", order.getSelect() + " " + order.getSize() + " " + order.getMoney());
        assertTrue(order.isGuosu());
    }

    @Test
    public void picksMoveTheCountAndReturnInPickOrder() {
        ArrayList<ImageItem> album = new ArrayList<>();
        // Row 1 at 300000 bytes raises no warning and row 2 at 299999 does, so the warning applies
        // only below 300000.
        for (String size : new String[]{"400000", "300000", "299999"}) {
            album.add(new ImageItem());
            album.get(album.size() - 1).imagePath = "/" + size;
            album.get(album.size() - 1).size = size;
        }
        Intent start = new Intent().putExtra("imagelist", album);
        AlbumSelectActivity pick = Robolectric.buildActivity(AlbumSelectActivity.class, start).setup().get();
        GridView grid = pick.findViewById(R.id.grid_album);
        tap(grid, 1, R.id.isselected);
        assertEquals(0, ShadowToast.shownToastCount());
        // The small photo is still selected after the warning, and tapping it again deselects it.
        assertTrue(tap(grid, 2, R.id.isselected).isSelected());
        assertEquals("图片少于300K可能会不清晰，色彩灿在偏差", ShadowToast.getTextOfLatestToast());
        assertFalse(tap(grid, 2, R.id.isselected).isSelected());
        assertEquals("完成(1张)", text(pick, R.id.right_text));

        View all = pick.findViewById(R.id.select_all);
        // Select-all selects every row and flips its label. After one row is then deselected, a
        // second press clears everything rather than selecting all again.
        all.performClick();
        assertEquals("完成(3张) 取消全选", text(pick, R.id.right_text) + " " + text(pick, R.id.select_all));
        assertTrue(row(grid, 2).findViewById(R.id.isselected).isSelected());
        tap(grid, 0, R.id.isselected);
        assertEquals("完成(2张)", text(pick, R.id.right_text));
        all.performClick();
        assertEquals("完成(0张) 全选", text(pick, R.id.right_text) + " " + text(pick, R.id.select_all));
        assertFalse(row(grid, 1).findViewById(R.id.isselected).isSelected());

        // Paths come back in the order they were tapped, row 2 then row 0, not in album order.
        tap(grid, 2, R.id.isselected);
        tap(grid, 0, R.id.isselected);
        pick.findViewById(R.id.right_text).performClick();
        assertEquals(Arrays.asList("/299999", "/400000"), shadowOf(pick).getResultIntent().getStringArrayListExtra("pathList"));
    }

    @Test
    public void longPressShowsDeleteButtonsThatRemoveTheirPhoto() {
        Intent start = new Intent().putExtra("order", new Order());
        PicChooseActivity choose = Robolectric.buildActivity(PicChooseActivity.class, start).setup().get();
        choose.findViewById(R.id.choose_confirm).performClick();
        // Delivers a result as if the album screens had returned three paths, without going
        // through them.
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList("/a", "/b", "/c"))));
        GridView grid = choose.findViewById(R.id.choose_list);
        // Calling the long-press listener directly enters delete mode: the right button reads 完成
        // and each row shows its delete control.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 2), 2, 2);
        assertEquals("完成", text(choose, R.id.right_text));
        // Deleting the middle photo keeps the other two in order. Pressing 完成 leaves delete mode,
        // restores 下一步 and hides the controls.
        tap(grid, 1, R.id.layout_del);
        assertEquals("[/a, /c]", ((PicAdapter) grid.getAdapter()).getList().toString());
        choose.findViewById(R.id.right_text).performClick();
        assertEquals("下一步", text(choose, R.id.right_text));
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.layout_del).getVisibility());

        grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 0), 0, 0);
        // Deleting row 1 and then row 0 empties the list. The grid then hides, the empty-state
        // layout shows, and the next step is refused with a toast.
        tap(grid, 1, R.id.layout_del);
        tap(grid, 0, R.id.layout_del);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_linear).getVisibility());
        choose.findViewById(R.id.right_text).performClick();
        assertEquals("请选择一张照片", ShadowToast.getTextOfLatestToast());
    }
}
