package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that drops a click when the finger moved too far between down and up.
 */
public class ImageViewBanner extends ImageView {

    public ImageViewBanner(Context context) {
        super(context);
    }

    public ImageViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float x;
    private float y;

    private float mOffset;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mOffset keeps the farthest distance from the down point seen on any move or on the up
        // event, so a tap's small jitter does not add up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            mOffset = 0;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mOffset = Math.max(mOffset, Math.abs(event.getX() - x) + Math.abs(event.getY() - y));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mOffset = Math.max(mOffset, Math.abs(event.getX() - x) + Math.abs(event.getY() - y));
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Ignore the click if the finger travelled too far (it was a swipe)
        return mOffset < 100 ? super.performClick() : false;
    }
}
