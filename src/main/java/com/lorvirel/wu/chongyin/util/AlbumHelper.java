/*
 * Reads every image from the external media store, newest modified first, and groups the images by
 * album bucket. One shared instance caches the grouping. init records the ContentResolver and
 * marks the cache stale when the resolver changes, and getImagesBucketList rebuilds only when
 * asked to or when the cache is stale. init must run before the first getImagesBucketList, since
 * the query uses the stored resolver.
 */
package com.lorvirel.wu.chongyin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorvirel.wu.chongyin.bean.ImageBucket;
import com.lorvirel.wu.chongyin.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机中的图片，按所在相册分组
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    private ContentResolver resolver;
    /**
     * Keyed by bucket id. Insertion order keeps albums in the order of their newest image, since
     * rows arrive sorted by date modified, descending.
     */
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    /**
     * True once a query has completed; a null cursor leaves it false, so the next call queries
     * again.
     */
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * 换了ContentResolver时，下次取列表会重新读取
     */
    public void init(Context context) {
        if (resolver != context.getContentResolver()) {
            resolver = context.getContentResolver();
            hasBuildImagesBucketList = false;
        }
    }

    private void buildImagesBucketList() {
        // Cleared before querying, so a null cursor leaves the map empty and the returned list is
        // empty too.
        bucketList.clear();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            item.size = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
            ImageBucket bucket = bucketList.get(bucketId);
            // On the first row of a bucket, its display name comes from that row; later rows of
            // the same bucket only append and count.
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                bucket.imageList = new ArrayList<ImageItem>();
                bucketList.put(bucketId, bucket);
            }
            bucket.imageList.add(item);
            bucket.count++;
        }
        cursor.close();
        hasBuildImagesBucketList = true;
    }

    /**
     * refresh为false时使用已读取的结果，第一次调用总会读取
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // Returns a new list, so callers may reorder or trim it without touching the cache; the
        // buckets inside are the cached objects themselves.
        return new ArrayList<ImageBucket>(bucketList.values());
    }
}
