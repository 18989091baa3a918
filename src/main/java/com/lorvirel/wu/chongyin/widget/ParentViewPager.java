/*
 * A ViewPager subclass whose two constructors only pass their arguments on, so it pages and
 * handles touches exactly like ViewPager.
 */
package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager holding the main screen's pages.
 */
public class ParentViewPager extends ViewPager {

    public ParentViewPager(Context context) {
        super(context);
    }

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
