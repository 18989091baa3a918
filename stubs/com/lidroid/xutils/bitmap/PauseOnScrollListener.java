// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: pauses a BitmapUtils' loading while a list scrolls or flings (per the flags) and
// resumes it when the list is idle.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private final BitmapUtils bitmapUtils;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        this.bitmapUtils = bitmapUtils;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean pause;
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                pause = pauseOnScroll;
                break;
            case SCROLL_STATE_FLING:
                pause = pauseOnFling;
                break;
            default:
                pause = false;
                break;
        }
        // Unlike xUtils, a scroll state whose flag is off resumes the tasks here, even just after
        // a paused fling; xUtils resumes only on idle.
        if (pause) {
            bitmapUtils.pauseTasks();
        } else {
            bitmapUtils.resumeTasks();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
