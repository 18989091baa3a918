// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: a load callback with default bodies that show the result on an ImageView. The app only
// subclasses it; BitmapUtils.display does not take one.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> {

    public DefaultBitmapLoadCallBack() {
    }

    /** Progress of a download; does nothing by default. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    /** Sets the bitmap when the container is an ImageView. */
    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                BitmapLoadFrom from) {
        // Other views are left unchanged here, whereas xUtils sets the bitmap as the view's
        // background; no display animation runs either.
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        }
    }

    /** Sets the given drawable (may be null) when the container is an ImageView. */
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        }
    }
}
