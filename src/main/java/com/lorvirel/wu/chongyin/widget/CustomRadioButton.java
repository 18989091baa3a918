/*
 * A RadioButton subclass whose three constructors only pass their arguments on, so it draws and
 * behaves exactly like a plain RadioButton wherever a layout names it.
 */
package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton used for the main screen's tabs.
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
