/*
 * Checks that SizeContainer places DataHelper's sizes in rows of three and keeps one selection
 * across all rows, reporting it to the radio listener. The sizes come from the real DataHelper
 * list, so the expected counts follow from its length.
 */
package com.lorvirel.wu.chongyin.sizegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lorvirel.wu.chongyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The print-size chooser: DataHelper's sizes three to a row, one pick at a time, reported. */
@RunWith(RobolectricTestRunner.class)
public class SizeContainerTest {

    @Test
    public void laysOutTheSizesThreeToARowAndReportsThePick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SizeContainer sizes = new SizeContainer(activity);
        activity.setContentView(sizes);
        List<SizeBean> beans = DataHelper.requestData();
        sizes.setData(beans);
        Object[] picked = new Object[2];
        sizes.setRadioClick((bean, id) -> { picked[0] = bean; picked[1] = id; });

        ViewGroup group = sizes.findViewById(R.id.custom_radio_group);
        // 22 sizes at three to a row make eight rows: seven full ones and a last one holding only
        // size 21.
        assertEquals(8, group.getChildCount());
        assertEquals(3, ((ViewGroup) group.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) group.getChildAt(7)).getChildCount());
        RadioButton last = (RadioButton) ((ViewGroup) group.getChildAt(7)).getChildAt(0);
        assertEquals("36寸", last.getText().toString());
        assertNull(sizes.getWhichSelect());

        // Row 1, child 1 is size 1×3+1 = 4, which both getWhichSelect and the listener must
        // report.
        RadioButton r4 = (RadioButton) ((ViewGroup) group.getChildAt(1)).getChildAt(1);
        r4.performClick();
        assertSame(beans.get(4), sizes.getWhichSelect());
        assertSame(beans.get(4), picked[0]);
        assertEquals(4, picked[1]);

        last.performClick();
        assertSame(beans.get(21), sizes.getWhichSelect());
        assertEquals(21, picked[1]);
        // The last size sits in another row, so this checks that picking it clears the earlier
        // pick across rows.
        assertFalse(r4.isChecked());
    }
}
