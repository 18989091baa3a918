/*
 * Lets the user edit the phone number and birthday held in BaseApplication.gContext and save them
 * to the server. The birthday is chosen in BirthdaySetActivity and comes back through
 * onActivityResult. Saving requires both fields to be non-empty, shows a progress dialog and posts
 * editpersoninfo.do. UpdateHandler dismisses the dialog and copies the submitted values into
 * gContext only on success.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.util.CY;
import com.lidroid.xutils.http.RequestParams;

public class UserInfoActivity extends Activity {

	private EditText mPhoneView;// 电话号码
	private TextView mBirthdayView; // 生日
	private LinearLayout mBirthdayLayout;

	private ImageView mBackView;// 返回
	private TextView mTitleView;// 标题
	private TextView mRightView;// 确定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
	}

	private void initView() {
		mPhoneView = (EditText) findViewById(R.id.phone_et);
		mBirthdayView = (TextView) findViewById(R.id.birthday_tv);
		mBirthdayLayout = (LinearLayout) findViewById(R.id.birthday_ll);
		mBackView = (ImageView) findViewById(R.id.back_button);
		mTitleView = (TextView) findViewById(R.id.title_text);
		mRightView = (TextView) findViewById(R.id.right_text);
		mRightView.setVisibility(View.VISIBLE);
		mRightView.setText(R.string.save);
		mPhoneView.setText(BaseApplication.gContext.userPhone);
		mBirthdayView.setText(BaseApplication.gContext.userBirthday);

		mTitleView.setText(R.string.personal_info_tips);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are tested untrimmed, so a phone entry of only spaces passes this
				// check.
				if (TextUtils.isEmpty(mPhoneView.getText().toString())
						|| TextUtils.isEmpty(mBirthdayView.getText()
								.toString())) {
					showToast(R.string.update_info_not_null);
				} else {
					startUpdateUI();
					// The values sent here are also handed to UpdateHandler, so the same strings
					// are stored on success.
					updateUserInfo(mPhoneView.getText().toString(), mBirthdayView.getText()
							.toString());
				}
			}
		});
		mBirthdayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBirthdaySet();
			}
		});
		mPhoneView.setText(BaseApplication.gContext.userPhone);
		mBirthdayView.setText(BaseApplication.gContext.userBirthday);
	}

	private void startBirthdaySet() {
		Intent intent = new Intent(UserInfoActivity.this, BirthdaySetActivity.class);
		// Request code 105 is matched in onActivityResult, which also expects result code 105 from
		// BirthdaySetActivity.
		startActivityForResult(intent, 105);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 105 before the extra is read; an empty or missing birthday leaves the
		// current text in place.
		if (requestCode == 105
				&& resultCode == 105) {
			String birthday = data.getStringExtra("birthday");
			if (!TextUtils.isEmpty(birthday)) {
				mBirthdayView.setText(birthday);
			}
		}
	}


	/**
	 * Holds the submitted values instead of re-reading the fields, so edits made while the request
	 * is in flight do not reach gContext.
	 */
	private class UpdateHandler extends Handler {
		private String phone;
		private String birthday;

		public UpdateHandler(String phone, String birthday) {
			this.phone = phone;
			this.birthday = birthday;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CY.dismissDialog();
			switch (msg.what) {
			case HttpReceiver.UNLOAD_ERROR:// 失败
				showToast(R.string.update_user_info_fail);
				break;
			case HttpReceiver.UNLOAD_SUCCESS:// 成功
				// Only success updates the in-memory copy; an error and a business failure both
				// leave gContext untouched and show the same failure toast.
				BaseApplication.gContext.userPhone = phone;
				BaseApplication.gContext.userBirthday = birthday;
				showToast(R.string.update_user_info_success);
				break;
			case HttpReceiver.UNLOAD_FAIL:// 业务逻辑错误
				showToast(R.string.update_user_info_fail);
				break;
			}
		}
	}


	/**
	 * 更新用户信息
	 */
	private void updateUserInfo(String phone, String birthday) {
		RequestParams params = HttpRequestUtil.updateUserInfo(phone, birthday);
		Command command = new CommonCommand(params,
				"editpersoninfo.do", new UpdateHandler(phone, birthday), this);
		command.executePost();
	}

	/**
	 * The cancel listener only shows a toast; nothing here stops the request, so UpdateHandler can
	 * still apply the result.
	 */
	private void startUpdateUI() {
		CY.showDialog(this, R.string.logining,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Toast.makeText(UserInfoActivity.this,
								R.string.cancel, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
