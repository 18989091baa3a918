/*
 * Shows a web page whose URL and title arrive as intent extras, with JavaScript enabled and a
 * progress bar that is hidden once loading completes. The back key steps back through the page
 * history before leaving the screen.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;

/**
 * 网页视图
 */
public class WebViewActivity extends BaseTitleActivity 
{
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	
	private String title = "";
	private String url = "";
	
	private WebView mContentView;
	private ProgressBar mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Both extras must be read before setUpViews, which starts loading url immediately.
		title = getIntent().getStringExtra(KEY_TITLE);
		url = getIntent().getStringExtra(KEY_URL);
		
		setUpViews();
		setUpDatas();
		setListenner();
	}
	
	@Override
	protected void setUpViews()
	{
		super.setUpViews();
		mContentView = (WebView) findViewById(R.id.web_view);
		mLoading = (ProgressBar) findViewById(R.id.loading);
		mContentView.getSettings().setJavaScriptEnabled(true);
		mContentView.setWebChromeClient(new ChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mContentView.setWebViewClient(new WebViewClient());
		mContentView.loadUrl(url);
	}
	
	@Override
	protected void setUpDatas()
	{
		// mTitle is inherited from BaseTitleActivity, whose setUpViews runs first through the
		// super call.
		mTitle.setText(title);
	}

	@Override
	protected void setListenner()
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns to the previous page while there is one; only on the first page does it
		// fall through to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && mContentView.canGoBack())
		{
			mContentView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class ChromeClient extends	WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// The bar is hidden at 100% and never shown again, so later navigations load without
			// it.
			if(newProgress == 100)
			{
				mLoading.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			super.onShowCustomView(view, callback);
		}
	
	}
	
}
