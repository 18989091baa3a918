/*
 * Fragment base class for screens with a title bar. setUpView looks up the five title bar views,
 * throws if any of them is missing, and makes back finish the host activity. startWebViewActivity
 * opens WebViewActivity with a URL and a title passed as intent extras.
 */
package com.lorvirel.wu.chongyin.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.ui.main.WebViewActivity;

/**
 * 带Title栏的fragment
 *
 */
public abstract  class BaseTitleFragment extends BaseFragment {
	protected ImageView back;
	protected TextView mTitle;
	protected TextView rightText;
	protected RelativeLayout title;
	protected ImageView rightButton;
	
	/**
	 * Looks up each view inside the view field, not inside a freshly inflated layout, and returns
	 * null. Each missing view throws an IllegalArgumentException naming its id.
	 */
	@Override
	  public View setUpView(LayoutInflater inflater) {
		
		title = (RelativeLayout) view.findViewById(R.id.base_titleBar);
		back = (ImageView) view.findViewById(R.id.back_button);
		mTitle = (TextView) view.findViewById(R.id.title_text);
		rightText=(TextView) view.findViewById(R.id.right_text);
		rightButton=(ImageView) view.findViewById(R.id.right_button);
		  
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
		  
		  // Finishes the activity that hosts this fragment, not just the fragment.
		  back.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  getActivity().finish();
			  }
		  });
		return null;
	}
	/**
	 * Passes the values under the keys "url" and "title". The receiving activity must read the
	 * same keys.
	 */
	public void startWebViewActivity(String url,String title){
		Intent intent=new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
		
	}



}
