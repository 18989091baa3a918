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
        // mOffset sums the distance from the down point on every move and on the up event, so it
        // grows per event. For example, two events each 30 px away add 60.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            mOffset = 0;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mOffset += Math.abs(event.getX() - x);
            mOffset += Math.abs(event.getY() - y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mOffset += Math.abs(event.getX() - x);
            mOffset += Math.abs(event.getY() - y);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Ignore the click if the finger travelled too far (it was a swipe)
        return mOffset < 100 ? super.performClick() : false;
    }
}
