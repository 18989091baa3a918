// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: where a loaded bitmap came from, as passed to DefaultBitmapLoadCallBack.onLoadCompleted.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
