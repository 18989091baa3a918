/*
 * Feeds a ViewPager from a list of fragments: position i shows element i and the page count is the
 * list size. The list starts empty, so the pager shows no pages until setFragments is called.
 */
package com.lorvirel.wu.chongyin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面各标签页的fragment
 */
public class AppCenterViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public AppCenterViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the given list itself, not a copy, then notifies the pager so it reads the new count.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
