/*
 * Fills the pager with one ImageView per path given to setImageUrl. An inner PagerAdapter builds
 * each page on demand and loads its image through ImageLoaderUtil's bitmap utility. The pager
 * keeps only the current page and offscreenPageLimit pages on each side; destroyItem drops the
 * others, and they are rebuilt and reloaded when they come back.
 */
package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvirel.wu.chongyin.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager showing one image per path, each fitted inside its page.
 */
public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows urls (local paths or web addresses), keeping offscreenPageLimit pages on each side
     * of the current one. A null list shows no page.
     */
    public void setImageUrl(List<String> urls, int offscreenPageLimit) {
        setOffscreenPageLimit(offscreenPageLimit);
        // A new adapter each call, so calling again replaces all pages with the new list.
        setAdapter(new ImagePagerAdapter(urls));
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * A copy of the list, so later changes to the caller's list cannot change the page count
         * the pager already read.
         */
        private final List<String> mUrls = new ArrayList<String>();

        ImagePagerAdapter(List<String> urls) {
            if (urls != null) {
                mUrls.addAll(urls);
            }
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, because instantiateItem returns the
            // view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            // FIT_CENTER scales the whole image to fit inside the page, keeping its aspect ratio,
            // with empty bars on the short sides.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoaderUtil.getInstance().getBitmapUtil(getContext()).display(imageView, mUrls.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The ImageView is discarded; returning to this position creates and loads a fresh
            // one.
            container.removeView((View) object);
        }
    }
}
