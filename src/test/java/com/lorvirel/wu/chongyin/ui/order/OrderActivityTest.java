/*
 * Robolectric tests that drive the order list and the order detail screen against the server that
 * TestSupport.startServer() starts once for the whole class. Each test stores a new phone in
 * UserInfoPref, places orders for it with PaymentActivityTest.submitOrder and marks some of them
 * paid through ChongyinServer. It then opens OrderActivity and waits for the list adapter to fill,
 * because the list loads asynchronously. openRow clicks a row, takes the OrderDetail2Activity that
 * this starts, and waits until that activity shows the expected order number. Because the server
 * outlives each test, every test needs its own phone so it sees only its own orders.
 */
package com.lorvirel.wu.chongyin.ui.order;

import static com.lorvirel.wu.chongyin.ui.main.PaymentActivityTest.submitOrder;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.TestSupport;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.main.OrderDetail2Activity;
import com.lorvirel.wu.chongyin.ui.main.PaymentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ChongyinServer;

/** The order history of the stored contact phone, and an order's details from there. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String phone() {
        // The phone is "137" plus the current time in microseconds modulo 10^8, zero-padded to 8
        // digits, so it always has 11 digits; for example, nanoTime 1234567890123456 gives
        // 1234567890123 µs, which gives 67890123 and then "13767890123".
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        // The number is stored before OrderActivity is built, so the list that opens afterwards
        // asks for this phone's orders.
        UserInfoPref.getInstance(RuntimeEnvironment.getApplication()).putUserPhone(phone);
        return phone;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static OrderActivity openList() {
        return Robolectric.buildActivity(OrderActivity.class).setup().get();
    }

    /** Opens the row's order and waits for order.do's details. */
    private static OrderDetail2Activity openRow(OrderActivity orders, int position, String orderno) {
        ListView list = orders.findViewById(R.id.order_list);
        // getChildAt only returns rows that are laid out, so position has to be a visible row; the
        // tests here only use rows 0 and 1 of a two-row list.
        list.performItemClick(list.getChildAt(position), position, position);
        OrderDetail2Activity detail = TestSupport.next(orders, OrderDetail2Activity.class);
        // The detail fields fill in after the activity starts, so a matching order number shows
        // that the details for this order have arrived.
        TestSupport.waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.order_orderNo).equals(orderno));
        return detail;
    }

    @Test
    public void listsPaidAndUnpaidOrdersAndPaysAnUnpaidOne() {
        String phone = phone();
        String paid = submitOrder(phone, null);
        String unpaid = submitOrder(phone, null);
        ChongyinServer.markPaid(paid);
        OrderActivity orders = openList();
        ListView list = orders.findViewById(R.id.order_list);
        // The adapter is empty until the server answers, so the row assertions below would fail
        // without this wait.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        // The unpaid order was submitted second but is in row 0, so the list is expected to show
        // the newest order first.
        assertEquals(unpaid, text(list.getChildAt(0), R.id.order_orderNo));
        assertEquals("未付款", text(list.getChildAt(0), R.id.order_status));
        assertEquals("已付款", text(list.getChildAt(1), R.id.order_status));
        assertEquals(View.GONE, orders.findViewById(R.id.order_empty).getVisibility());

        OrderDetail2Activity detail = openRow(orders, 0, unpaid);
        assertEquals("未付款", text(detail.getWindow().getDecorView(), R.id.order_paystatus));
        assertEquals("1.5元", text(detail.getWindow().getDecorView(), R.id.order_totalMoney));
        detail.findViewById(R.id.order_pay_btn).performClick();
        PaymentActivity pay = TestSupport.next(detail, PaymentActivity.class);
        // PaymentActivity receives the whole Order as the serializable extra "order", and its
        // total is the bare "1.5" without the unit the detail screen adds.
        Order order = (Order) pay.getIntent().getSerializableExtra("order");
        assertEquals(unpaid, order.getOrderno());
        assertEquals("1.5", order.getTotalMoney());
    }

    @Test
    public void detailHidesPayWhenPaidAndShowsTemplateForAlbums() {
        String phone = phone();
        String sized = submitOrder(phone, null);
        // A non-null second argument makes an album order, whose detail hides size_ll and shows
        // template_desc; the sized order, with null, shows the opposite.
        String album = submitOrder(phone, "012");
        ChongyinServer.markPaid(sized);
        OrderActivity orders = openList();
        ListView list = orders.findViewById(R.id.order_list);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);

        // The sized order is older, so it is in row 1.
        OrderDetail2Activity detail = openRow(orders, 1, sized);
        assertEquals(View.GONE, detail.findViewById(R.id.order_pay_btn).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.size_ll).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.template_desc).getVisibility());

        // The same list activity is clicked again, and openRow waits until the new detail activity
        // shows the album order's number.
        detail = openRow(orders, 0, album);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_pay_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.size_ll).getVisibility());
        assertEquals("模板12", text(detail.getWindow().getDecorView(), R.id.template_desc));
    }

    @Test
    public void noOrdersShowsTheEmptyText() {
        // a phone with no orders, and a new user's empty one
        for (String phone : new String[] {phone(), ""}) {
            // The first phone was already stored by phone(), but the empty string still has to be
            // stored here.
            UserInfoPref.getInstance(RuntimeEnvironment.getApplication()).putUserPhone(phone);
            OrderActivity orders = openList();
            View empty = orders.findViewById(R.id.order_empty);
            // The empty text only becomes visible after the empty answer is loaded, so the test
            // waits for it before checking the adapter count.
            TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(0, ((ListView) orders.findViewById(R.id.order_list)).getAdapter().getCount());
        }
    }
}
