// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: an empty settings holder that only appears in DefaultBitmapLoadCallBack's signatures.
package com.lidroid.xutils.bitmap;

/**
 * Has no settings, unlike the xUtils class, which holds loading and failure drawables, a size
 * limit and an animation.
 */
public class BitmapDisplayConfig {

    public BitmapDisplayConfig() {
    }
}
