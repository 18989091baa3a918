/*
 * Draws a horizontal row of equal square dots. init reads size, spacing and drawable from the
 * DotsView attributes, falling back to 6 dp, 6 dp and state_banner_dot. setCount rebuilds the row,
 * and dotSelect switches the selected state across the existing dots. setCount must come first,
 * since dotSelect only touches children that already exist.
 */
package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvirel.wu.chongyin.R;

/**
 * Row of page indicator dots. Every dot gets the dot_background drawable, whose selected state
 * marks the current page.
 */
public class DotsView extends LinearLayout {

    private static final float DEFAULT_DOT_SIZE_DP = 6f;
    private static final float DEFAULT_DOT_SPACE_DP = 6f;

    private int mDotSize;
    private int mDotSpace;
    private int mDotBackground;

    public DotsView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DotsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(HORIZONTAL);

        // attrs is null for the code-only constructor, and then all three defaults apply.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotsView, defStyle, 0);
        // Defaults are converted with this view's own metrics; for example, 6 dp at density 2
        // gives 12 px.
        mDotSize = a.getDimensionPixelSize(R.styleable.DotsView_dot_size, dp2px(DEFAULT_DOT_SIZE_DP));
        mDotSpace = a.getDimensionPixelSize(R.styleable.DotsView_dot_space, dp2px(DEFAULT_DOT_SPACE_DP));
        mDotBackground = a.getResourceId(R.styleable.DotsView_dot_background, R.drawable.state_banner_dot);
        a.recycle();
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel: at density 1.33, 6 dp is 7.98 px, which becomes 8.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Replaces the dots with count unselected ones.
     */
    public void setCount(int count) {
        removeAllViews();
        // A zero or negative count leaves the row empty.
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(mDotBackground);
            LayoutParams params = new LayoutParams(mDotSize, mDotSize);
            // Spacing goes only between dots, so n dots take n*size + (n-1)*space; 3 dots of 12 px
            // with 12 px spacing are 60 px wide.
            if (i > 0) {
                params.leftMargin = mDotSpace;
            }
            addView(dot, params);
        }
    }

    /**
     * Selects dot index and deselects the others; an index outside the dots deselects all.
     */
    public void dotSelect(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
