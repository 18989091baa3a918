/*
 * Hosts the two main tabs, HomeFragment and MyFragment, in a ViewPager that stays in step with a
 * RadioGroup. Swiping a page checks the matching radio child, and checking a radio moves the
 * pager, so the page order and the radio order must agree. onCreate finds the views first, then
 * builds the pager, then attaches listeners, because the listeners read both views. Pressing back
 * twice within two seconds sets the order-update flag and closes the activity.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.adapter.AppCenterViewPagerAdapter;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.me.MyFragment;
import com.lorvirel.wu.chongyin.widget.CustomRadioButton;
import com.lorvirel.wu.chongyin.widget.ParentViewPager;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity  {

    public static final String MY_ACTION = "com.weconex.nanjingtravel.reciever.screen";

    private CustomRadioButton mRBAppManager;
    public RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private AppCenterViewPagerAdapter mPagerAdapter;
    private ArrayList<Fragment> fragments;
    private IntentFilter filter;
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpViews();
        setUpDatas();
        setListenner();


    }

    protected void setUpViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.main_rg);
        // The view is cast to ParentViewPager but stored as a plain ViewPager.
        mViewPager = (ParentViewPager) findViewById(R.id.appcenter_viewpager);
    }

    protected void setUpDatas() {
        fragments = new ArrayList<Fragment>();
        // The order of this list sets page indexes 0 and 1. These must match the radio child order
        // and the two ids handled in onCheckedChanged.
        fragments.add(HomeFragment.newInstance("a"));
        fragments.add(MyFragment.newInstance("a"));
        mViewPager.setOffscreenPageLimit(0);
        mPagerAdapter = new AppCenterViewPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(mPagerAdapter);
    }


    protected void setListenner() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                // This assumes the radio child at position index belongs to page index. Checking
                // it calls onCheckedChanged, which asks for the page that is already current, so
                // the two listeners do not loop.
                if (mRadioGroup.getCheckedRadioButtonId() != mRadioGroup.getChildAt(index).getId()) {
                    ((RadioButton) mRadioGroup.getChildAt(index)).setChecked(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ids other than these two do nothing.
                switch (checkedId) {
                    case R.id.rb_manage_home:
                        setCurrentFragment(0);
                        break;
                    case R.id.rb_map:
                        setCurrentFragment(1);
                        break;

                }
            }
        });
    }



    public void setCurrentFragment(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the toast. With a first press
            // at t, a second press at t+1500 exits, while a press at t+2500 shows the toast again
            // and resets the time.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
                mExitTime = System.currentTimeMillis();
            } else {
                UserInfoPref.getInstance(BaseApplication.gContext).putOrderUpdate(true);
                finish();
            }
            // Returning true consumes the back key, so the default handler does not finish the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
