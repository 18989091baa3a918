/*
 * Defers loading until a pager page is both shown to the user and has its view built.
 */
package com.lorvirel.wu.chongyin.base;

/**
 * 延迟加载的fragment：页面可见且视图已建立时才调用lazyLoad
 */
public abstract class BasePostDelayFragment extends BaseTitleFragment {

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, and lazyLoad runs again each time the page
        // turns visible.
        if (isVisibleToUser && view != null) {
            lazyLoad();
        }
    }
}
