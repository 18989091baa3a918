/*
 * Shows one row per image bucket: the bucket name, its image count with a suffix, and the bucket's
 * first image as a cover, loaded through the shared BitmapUtils. The nested callback is a loader
 * hook that rotates a picture whose stored orientation reads 90 degrees before it is displayed.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.ImageBucket;
import com.lorvirel.wu.chongyin.util.ImageUtil;
import com.lorvirel.wu.chongyin.util.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class AlbumAdapter extends CommonBaseAdapter<ImageBucket> {

    public AlbumAdapter(List<ImageBucket> data, Context context, int layoutResourse, BitmapUtils bitmapUtil) {
        super(data, context, layoutResourse, bitmapUtil);
    }

    @Override
    protected void convert(int position, View convertView, ViewGroup parent) {
        ImageView image = ViewHolder.get(convertView, R.id.image);
        TextView isselected = ViewHolder.get(convertView, R.id.isselected);
        TextView name = ViewHolder.get(convertView, R.id.name);
        TextView count = ViewHolder.get(convertView, R.id.count);
        // Buckets are never shown as selected here, so the marker is hidden on every bind,
        // including on recycled rows.
        isselected.setVisibility(View.GONE);
        ImageBucket bucket = data.get(position);
        name.setText(bucket.bucketName);
        count.setText(bucket.count + "张");
        // The first image is used as the cover, so every bucket must hold at least one image or
        // get(0) throws.
        bitmapUtil.display(image, bucket.imageList.get(0).imagePath);
    }

    public static class RotaingImage extends DefaultBitmapLoadCallBack<ImageView> {
        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Only an exact reading of 90 is rotated; any other reading, such as 180 or 270, is
            // displayed as loaded.
            if (90 == ImageUtil.readPictureDegree(uri)) {
                Bitmap comBitmap = ImageUtil.rotaingImageView(90, bitmap);
                container.setImageBitmap(comBitmap);
            } else {
                container.setImageBitmap(bitmap);
            }
        }

        /**
         * Does nothing, so a failed load leaves the view as this callback found it.
         */
        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        }
    }

}
