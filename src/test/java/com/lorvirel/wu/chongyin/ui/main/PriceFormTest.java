/*
 * Checks how PicChongyingActivity's price text follows the chosen size and its two check boxes,
 * and what the next button passes on in its Order extra. A fresh form is built for each test
 * instance. tap() clicks a view and returns the price then shown, and next() presses the button
 * that either toasts a refusal or starts the following screen. Prices are read as the screen's
 * text, so both the value and its format are checked.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The price form's rules: the price shown follows the size and both check boxes as
 * PicChongyingActivity computes it, and an ID photo takes its type and price from the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceFormTest {

    private final PicChongyingActivity form = Robolectric.buildActivity(PicChongyingActivity.class).setup().get();

    /** Taps the form's view and returns the price then shown. */
    private String tap(int id) {
        form.findViewById(id).performClick();
        return text(R.id.money);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void next() {
        form.findViewById(R.id.right_text).performClick();
    }

    @Test
    public void priceFollowsSizeAndBothBoxesInAnyOrder() {
        // With no size chosen, a box shows no price and next is refused. The box is tapped again
        // so both start cleared.
        assertEquals("", tap(R.id.check2));
        next();
        assertEquals("请选择一个尺寸", ShadowToast.getTextOfLatestToast());
        tap(R.id.check2);

        // 3R: 0.8, sped up 1, laminating adds 0.2; a box shows the speed-up price as a double
        assertEquals("0.8 (89x127)", tap(R.id.radio2) + " " + text(R.id.size));
        assertEquals("1.0", tap(R.id.check2));
        assertEquals("1.2", tap(R.id.check1));
        // Clearing each box in turn steps back through 1.0 to the bare 0.8.
        assertEquals("1.0", tap(R.id.check2));
        assertEquals("0.8", tap(R.id.check1));

        // boxes first, then sizes: 5R 3 (5) + 1, 5D 3 (5) + 0, 2R 4 both ways
        tap(R.id.check1);
        assertEquals("4.0", tap(R.id.radio8));
        assertEquals("6.0", tap(R.id.check2));
        assertEquals("5.0", tap(R.id.radio9));
        // Choosing radio9 unchecks radio8, so only one size stays selected.
        assertFalse(((CompoundButton) form.findViewById(R.id.radio8)).isChecked());
        assertEquals("4.0", tap(R.id.radio21));
        // With laminating now cleared and speed-up still on, 2R shows 4, so neither box moves its
        // price.
        assertEquals("4 (63x89)", tap(R.id.check1) + " " + text(R.id.size));
    }

    @Test
    public void aCommaLocaleStillOrdersAtTheShownPrice() {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY decimals format with a comma, yet the order passed on must still
        // hold 1.0. The finally block restores the default so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(R.id.radio2);
            assertEquals("1.0", tap(R.id.check1));
            next();
            Order order = (Order) shadowOf(form).getNextStartedActivity().getSerializableExtra("order");
            assertEquals(1.0, order.getMoney(), 0.001);
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void pickInDialog(int... ids) {
        // Presses the given buttons on the latest dialog in order, then its confirm button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : ids) dialog.findViewById(id).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void idPhotoTakesItsTypeFromTheDialog() {
        // An ID photo has no price or size until the dialog answers, so next is refused and the
        // type dialog stays up.
        assertEquals("0.0 (*x*)", tap(R.id.radio1) + " " + text(R.id.size));
        next();
        assertEquals("请选择一个尺寸", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the dialog's second button is radio12, 一寸
        pickInDialog(R.id.radio4, R.id.radio12);
        assertEquals("一寸 (25x35) 8", text(R.id.zhnegjian) + " " + text(R.id.size) + " " + text(R.id.money));
        // Speed-up raises 一寸 from 8 to 15, and clearing it brings the price back to 8.
        assertEquals("15", tap(R.id.check2));
        assertEquals("8", tap(R.id.check2));
        // laminating leaves an ID photo priced by speed-up alone, either way round
        assertEquals("8", tap(R.id.check1));
        tap(R.id.check2);
        assertEquals("15", tap(R.id.check1));

        tap(R.id.radio1);
        // radio11 is priced at 15 with speed-up on and sized 26x32. The order carries 居住证 with
        // isTwoCun and isQulik set.
        pickInDialog(R.id.radio11);
        assertEquals("15 (26x32)", text(R.id.money) + " " + text(R.id.size));
        next();
        Order order = (Order) shadowOf(form).getNextStartedActivity().getSerializableExtra("order");
        assertEquals("居住证 (26x32) 15.0", order.getSelect() + " " + order.getSize() + " " + order.getMoney());
        assertTrue(order.isTwoCun() && order.isQulik());

        // a second ID-photo choice that is cancelled leaves no type to order
        tap(R.id.radio1);
        // Cancelling clears the earlier ID type, so next is refused and nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        next();
        assertEquals("请选择一个尺寸", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        // Choosing 2R unchecks radio1, which shows the ID photo sits in the same single-choice
        // size group.
        assertEquals("4", tap(R.id.radio21));
        assertFalse(((CompoundButton) form.findViewById(R.id.radio1)).isChecked());
    }
}
