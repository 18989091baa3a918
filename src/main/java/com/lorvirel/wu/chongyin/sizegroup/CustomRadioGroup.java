/*
 * Enforces single choice itself by keeping the checked RadioButton in a field. Each hooked button
 * reports to one shared tracker, which calls check to uncheck the previous button and notify the
 * listener. Hooking happens in addView by walking the added view's subtree. A flag silences the
 * tracker while check unchecks the old button.
 */
package com.lorvirel.wu.chongyin.sizegroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Vertical LinearLayout that keeps a single choice among the RadioButtons anywhere below it, so
 * the buttons can sit in rows. Buttons are picked up when they, or a row already holding them,
 * are added to this group; a button added to a row that is already in the group is not.
 * <p>Each button's OnCheckedChangeListener is taken by the group.</p>
 */
public class CustomRadioGroup extends LinearLayout {

    /**
     * Used only to ask whether the layout set android:orientation.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Null while nothing is checked.
     */
    private RadioButton mCheckedButton;
    /**
     * True only while check unchecks the previous button, so the tracker ignores the event that
     * uncheck fires.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * One instance serves every hooked button.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener = new CheckedStateTracker();

    public CustomRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical unless the layout asks otherwise
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Every public addView variant ends here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        hookRadioButtons(child);
    }

    private void hookRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(mChildListener);
            // A button already checked when added goes through check, so when two checked buttons
            // are added, the later one stays checked.
            if (button.isChecked()) {
                check(button);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookRadioButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Makes button the only checked one and reports it.
     */
    private void check(RadioButton button) {
        if (mCheckedButton != null && mCheckedButton != button) {
            mProtectFromCheckedChange = true;
            mCheckedButton.setChecked(false);
            mProtectFromCheckedChange = false;
        }
        mCheckedButton = button;
        if (mOnCheckedChangeListener != null) {
            // Fires for taps and also for buttons found checked when added, provided a listener is
            // set by then.
            mOnCheckedChangeListener.onCheckedChanged(this, button.getId(), button.getTag());
        }
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mProtectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                // The cast holds because only RadioButtons receive this listener.
                check((RadioButton) buttonView);
            } else if (buttonView == mCheckedButton) {
                // Unchecked from code: nothing is checked any more
                mCheckedButton = null;
            }
        }
    }

    public interface OnCheckedChangeListener {
        /**
         * @param group     this group
         * @param checkedId the id of the newly checked button
         * @param tag       the tag of the newly checked button
         */
        void onCheckedChanged(CustomRadioGroup group, int checkedId, Object tag);
    }
}
