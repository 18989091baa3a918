/*
 * Lazily creates one app-wide helper that hands out two xUtils BitmapUtils loaders. Both use the
 * same disk cache directory on external storage, 1 MB of memory cache, 5 MB of disk cache, three
 * loader threads and RGB_565 decoding. They differ only in maximum decoded size.
 */
package com.lorvirel.wu.chongyin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

/**
 * @desc:图片加载
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil uniqueInstance;
    private static BitmapUtils     bitmapUtil;
    private static BitmapUtils     bitmapUtilSmall;
    private Context                context;
    /**
     * Built once at class load as the external storage root, then chongyin, then image.
     */
    public static final String     IMAGECACHE    = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                                           + "chongyin" + File.separator + "image";
    private static final int       memoryCacheSize = 1024 * 1024;        // 内存缓存大小1 MB
    /**
     * 5 * 1024 * 1024 = 5242880 bytes.
     */
    private static final int       diskCacheSize   = 5 * 1024 * 1024;    // 本地缓存大小

    private ImageLoaderUtil() {
    }

    public static ImageLoaderUtil getInstance() {
        if (uniqueInstance == null) {
            synchronized (ImageLoaderUtil.class) {
                // Checked again inside the lock, so two threads that both pass the outer check
                // still create only one instance.
                if (uniqueInstance == null) {
                    uniqueInstance = new ImageLoaderUtil();
                }
            }
        }
        return uniqueInstance;

    }

    public BitmapUtils getBitmapUtil(Context context) {
        if (bitmapUtil == null) {
            // Each getter keeps its own instance, 640×320 here and 150×80 for the small one;
            // later calls ignore their context.
            bitmapUtil = new BitmapUtils(context, IMAGECACHE, memoryCacheSize, diskCacheSize);
            // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha, so a 640×320 bitmap
            // needs about 400 KB.
            bitmapUtil.configDiskCacheEnabled(true).configThreadPoolSize(3).configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtil.configDefaultBitmapMaxSize(640, 320);

        }
        return bitmapUtil;
    }

    public BitmapUtils getBitmapUtilSmall(Context context) {
        if (bitmapUtilSmall == null) {
            bitmapUtilSmall = new BitmapUtils(context, IMAGECACHE, memoryCacheSize, diskCacheSize);
            bitmapUtilSmall.configDiskCacheEnabled(true).configThreadPoolSize(3).configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtilSmall.configDefaultBitmapMaxSize(150, 80);
        }
        return bitmapUtilSmall;
    }
}
