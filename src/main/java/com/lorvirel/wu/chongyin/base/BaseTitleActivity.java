/*
 * Activity base class for screens with a title bar. It fills in setUpViews by finding the title
 * bar views in the current layout, and makes the back button close the activity.
 */
package com.lorvirel.wu.chongyin.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;

/**
 * 带Title栏的activity
 *
 */
public   abstract class BaseTitleActivity extends BaseActivity {
	protected ImageView back;
	protected TextView mTitle;
	protected TextView rightText;
	protected  RelativeLayout title;
	protected ImageView rightButton;
	
	/**
	 * Uses findViewById on the activity, so the layout must already be set. Any of the five views
	 * that can't be found causes an IllegalArgumentException instead of a later null dereference.
	 */
	@Override
	protected void setUpViews() {
		title = (RelativeLayout) findViewById(R.id.base_titleBar);
		back = (ImageView) findViewById(R.id.back_button);
		mTitle = (TextView) findViewById(R.id.title_text);
		rightText=(TextView) findViewById(R.id.right_text);
		rightButton=(ImageView) findViewById(R.id.right_button);
		// The checks run in a fixed order, so the first missing view is the one named in the
		// exception.
		if (null == title)
			throw new IllegalArgumentException(
					"can not find R.id.base_titleBar.");
		if (null == back)
			throw new IllegalArgumentException(
					"can not find R.id.back_button.");
		if (null == mTitle)
			throw new IllegalArgumentException(
					"can not find R.id.title_text.");
		if (null == rightText)
			throw new IllegalArgumentException("can not find R.id.right_text.");
		if (null == rightButton)
			throw new IllegalArgumentException("can not find R.id.left_button.");
		
		// Closes the activity held in context when the back button is tapped.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});

		
	}
}
