/*
 * Shows the passed image list in a full-screen pager, starting at the tapped position, with a
 * one-based current/total counter. All bundle reading happens in setListenner, which onCreate
 * calls after setUpViews has bound the pager and counter.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.widget.AutoScrollViewPager;

import java.util.ArrayList;

public class PicShowActivity extends BaseTitleActivity {
	
	private AutoScrollViewPager viewPager;
	
	private TextView pagerNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_image);
		setUpViews();
		setUpDatas();
		setListenner();
	}
	
	@Override
	protected void setUpViews() {
		super.setUpViews();
		viewPager = (AutoScrollViewPager) findViewById(R.id.screen_viewPager);
		pagerNum = (TextView) findViewById(R.id.screen_viewPager_num);
	}
	
	@Override
	protected void setUpDatas() {
		mTitle.setText("照片预览");
	}
	
	@Override
	protected void setListenner() {
		Bundle b = getIntentBundle(getIntent());
		final ArrayList<String> url = b.getStringArrayList("images");
		int position = b.getInt("images_position");
		viewPager.setImageUrl(url,2);
		// Evaluation runs left to right, so the integers add before the string concatenation:
		// position 0 of 3 images shows "1/3".
		pagerNum.setText(position + 1 + "/" + url.size());
		// The counter is set before the page change listener is attached, so it is correct before
		// the first page event.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The index is read back from the pager rather than the callback argument, and the
				// same one-based format is kept.
				int position = viewPager.getCurrentItem();
				pagerNum.setText(position + 1 + "/" + url.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
