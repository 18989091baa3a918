/*
 * Shows a looping image carousel with a row of page dots, optional timed auto-advance, and tap
 * callbacks. Calling init(List) stores the beans, sizes the dots and installs an adapter that
 * reports a huge page count. Each virtual page position is folded back to a data index by
 * toRelativePosition. Page changes move the selected dot. In auto mode an AutoRun is posted every
 * 2500 ms; each run advances one page and stores its successor in mAutoRun, so stopAuto and
 * startAuto always cancel the pending one.
 */
package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.bean.BannerBean;
import com.lorvirel.wu.chongyin.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerView extends FrameLayout {

    private ViewPager mBannerViewPager;
    private DotsView mDots;
    private TextView mTitle;

    private OnItemClickListener mOnItemClickListener;
    private List<BannerBean> listData;

    /**
     * True between startAuto and stopAuto; onPageScrolled reads it to restart the countdown.
     */
    private boolean mIsAuto = false;
    private AutoRun mAutoRun = null;

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        this.mOnItemClickListener = onClickListener;
    }

    /**
     * Cancels any pending run before posting a new one, so repeated calls never stack timers. The
     * Handler binds to the calling thread's looper.
     */
    public void startAuto() {
        if (mAutoRun != null) {
            mAutoRun.cancel();
        }

        mAutoRun = new AutoRun();
        new Handler().postDelayed(mAutoRun, AutoRun.msGap);

        mIsAuto = true;
    }

    public void stopAuto() {
        if (mAutoRun != null) {
            mAutoRun.cancel();
        }
        mIsAuto = false;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_view, this);
        mBannerViewPager = (ViewPager) view.findViewById(R.id.banner_view_pager);
        mDots = (DotsView) view.findViewById(R.id.dots);
        mTitle = (TextView) view.findViewById(R.id.title);
    }

    /**
     * A null or empty list returns without touching the current adapter, which also keeps
     * toRelativePosition from dividing by zero. Dots are sized before the pager so the
     * onPageSelected fired by the initial setCurrentItem finds a matching dot.
     */
    public void init(List<BannerBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        listData = beans;

        initDots();
        initViewPager();
    }

    private void initViewPager() {
        mBannerViewPager.setAdapter(new ViewPagerAdapter(listData));
        mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Every scroll callback, including a manual drag, replaces the pending run, so
                // auto-advance fires only 2500 ms after scrolling stops.
                if (mIsAuto) {
                    startAuto();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int selectPosition) {
                // Virtual position to data index: with 3 banners, page 30001 selects dot 1.
                mDots.dotSelect(toRelativePosition(selectPosition, listData.size()));
            }
        });
        // Start far into the virtual range so the user can swipe in both directions
        mBannerViewPager.setCurrentItem(listData.size() * 10000);
    }

    private void initDots() {
        mDots.setCount(listData.size());
        mDots.dotSelect(0);
        // A single banner hides the dots; the adapter then also shows one page without looping.
        mDots.setVisibility(1 == listData.size() ? GONE : VISIBLE);
    }

    /**
     * Java's % keeps the dividend's sign, so a negative position is shifted up: -1 % 3 is -1, plus
     * 3 gives 2.
     */
    private int toRelativePosition(int position, int count) {
        int relativePosition = position % count;
        if (relativePosition < 0) {
            relativePosition += count;
        }

        return relativePosition;
    }

    private class AutoRun implements Runnable {
        private boolean mCancel = false;
        private static final int msGap = 2500;

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void run() {
            if (mCancel) {
                return;
            }

            // Moves one virtual page forward; with MAX_VALUE pages and a start at size*10000 the
            // end is never reached in practice.
            mBannerViewPager.setCurrentItem(mBannerViewPager.getCurrentItem() + 1);
            mAutoRun = new AutoRun();
            new Handler().postDelayed(mAutoRun, msGap);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {
        private LinkedList<View> mCache = new LinkedList<>();
        private List<BannerBean> mData = new ArrayList<>();
        /**
         * The original banner count, used for index mapping even when mData holds a doubled copy.
         */
        private int mCount;

        public ViewPagerAdapter(List<BannerBean> data){
            mCount = data.size();

            update(data);
        }

        private void update(List<BannerBean> data) {
            mData.clear();
            // A two-item list is copied twice (A,B,A,B); other sizes once. Indexes are still taken
            // modulo mCount, so only the first mCount entries are read.
            for (int j = 0; j < (2 == data.size() ? 2 : 1); ++j) {
                for (int i = 0; i < data.size(); ++i) {
                    mData.add(data.get(i));
                }
            }
        }

        @Override
        public int getCount() {
            // One item means one real page; otherwise Integer.MAX_VALUE virtual pages give endless
            // swiping both ways.
            return 1 == mData.size() ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final int index = toRelativePosition(position, mCount);

            ImageView imageView;
            // Views handed back by destroyItem are reused before a new ImageViewBanner is built.
            if (mCache.isEmpty()) {
                imageView = new ImageViewBanner(getContext());
            } else {
                imageView = (ImageView) mCache.getFirst();
                mCache.removeFirst();
            }
            imageView.setClickable(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ImageLoaderUtil.getInstance().getBitmapUtil(BaseApplication.gContext).display(imageView, mData.get(index).getPic());

            // A fresh listener is set on every bind, so a recycled view reports the bean of its
            // current page, not its previous one.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(mData.get(index));
                    }
                }
            });

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Kept for the next instantiateItem instead of being discarded.
            mCache.add(view);
        }
    }

    public interface OnItemClickListener {
        void onClick(BannerBean bean);
    }
}
