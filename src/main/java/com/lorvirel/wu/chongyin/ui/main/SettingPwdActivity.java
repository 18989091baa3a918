/*
 * Collects a verification code and a new password for the phone number passed in the launching
 * intent. It then posts either a registration or a password reset, chosen by the intent's "type"
 * extra ("register_type" or "find_password_type"). onCreate registers an SMS content observer,
 * builds the views and starts the resend countdown. The observer fills the code field from
 * incoming texts, and that text change enables the done button once exactly four characters are
 * present. Request results arrive on Handler subclasses that dismiss the progress dialog and toast
 * the outcome; on success they return to HomePageActivity.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.sms.MobileSmsInfo;
import com.lorvirel.wu.chongyin.sms.SMSHelper;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;
import com.lorvirel.wu.chongyin.util.AutoExitTimer;
import com.lorvirel.wu.chongyin.util.CY;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lorvirel.wu.chongyin.util.StringUtil;
import com.lorvirel.wu.chongyin.widget.PhoneNumberHelper;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 设置密码
 * 
 */
public class SettingPwdActivity extends Activity {

	/**
	 * Intent extra key for the phone number; it is read once in onCreate and used for every
	 * request and for the hint text.
	 */
	public static final String KEY_PHONE = "key_phone";
	/**
	 * Passed unchanged to AutoExitTimer.start, both when the screen opens and after each
	 * successful resend.
	 */
	private static final int DURATION_RESEND = 1;

	private ImageView mBackView;
	private TextView mTitleView;
	private TextView mHintCodeView;
	private EditText mVerifyCodeView;
	private Button mResendBtn;
	private EditText mPasswordView;
	private CheckBox mCheckPwdView;
	private Button mDoneView;

	// 短信
	private ContentObserver mSmsObserver;

	private String mPhone = "";

	/**
	 * Selects the flow; any value other than the two checked strings makes the done and resend
	 * buttons send nothing.
	 */
	private String intentType = "";

	private AutoExitTimer mTimer = new AutoExitTimer();
	/**
	 * Drives the resend button: each tick shows the remaining whole seconds, and the end
	 * re-enables the button.
	 */
	private AutoExitTimer.TimerListener mTimerListener = new AutoExitTimer.TimerListener() {
		@Override
		public void onTimeEnd() {
			resetResendBtn();
		}

		@Override
		public void onCountDown(long remainTimeMillis) {
			// Integer division truncates, so 59,500 ms remaining is shown as 59.
			mResendBtn.setText(getString(R.string.send_verify_code_duration,
					(int) (remainTimeMillis / 1000)));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pwd);

		// The Handler is created on the main thread, so observer callbacks run on the main looper
		// and cannot reach the views before onCreate has finished building them.
		mSmsObserver = new SmsObserver(new Handler(), this);

		intentType = getIntent().getStringExtra("type");
		registerReceiver();
		mPhone = getIntent().getStringExtra(KEY_PHONE);
		initView();
		mTimer.setTimerListener(mTimerListener);

		// The countdown runs from the moment the screen opens, so the resend button shows
		// remaining time immediately.
		mTimer.start(DURATION_RESEND);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the content resolver would keep
		// calling an observer tied to this destroyed activity.
		unregisterReceiver();
	}

	public void initView() {
		mBackView = (ImageView) findViewById(R.id.back_button);
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setText(R.string.setting_pwd);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHintCodeView = (TextView) findViewById(R.id.hint_code_send);
		mVerifyCodeView = (EditText) findViewById(R.id.verify_code);
		// The tag holds the id of the last SMS whose code was filled in; starting at 0 lets the
		// first matching message with any non-negative id through.
		mVerifyCodeView.setTag(0);
		mResendBtn = (Button) findViewById(R.id.btn_resend);
		mPasswordView = (EditText) findViewById(R.id.password);
		mCheckPwdView = (CheckBox) findViewById(R.id.check_show_pwd);
		mDoneView = (Button) findViewById(R.id.btn_done);

		mVerifyCodeView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Done is enabled only at exactly four characters, so "123" or "12345" leave it
				// disabled; text set by SmsObserver passes through this same check.
				if (s.length() == 4) {
					mDoneView.setEnabled(true);
				} else {
					mDoneView.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mCheckPwdView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Toggling switches the field between plain visible text and masked
						// password input.
						mPasswordView
								.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
										: InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				});

		mResendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until VeryCodeHandler answers: a failure re-enables
				// it, and a success restarts the countdown, which re-enables it at the end. If
				// intentType matches neither flow, nothing is sent and the button stays disabled.
				mResendBtn.setEnabled(false);
				mResendBtn.setText(R.string.sending_msg);
				if ("register_type".equals(intentType)) {// 注册
					getVeryCode(mPhone);
				} else if ("find_password_type".equals(intentType)) {// 找回密码
					getForgetVeryCode(mPhone);
				}
			}
		});

		mHintCodeView.setText(getString(R.string.hint_verify_code_sent,
				PhoneNumberHelper.getFormattedPhone(mPhone)));

		mDoneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the password is checked, and it is trimmed just for this blank test; the
				// untrimmed text is what gets sent. The code length is already enforced by the
				// done button's enabled state.
				if (TextUtils.isEmpty(mPasswordView.getText().toString()
						.trim())) {
					showToast(R.string.password_no_null);
					return;
				}
				if ("register_type".equals(intentType)) {// 注册
					// RegisterHandler or UpdatePwdHandler dismisses this progress dialog when the
					// response arrives.
					startRegisterUI(R.string.registering);
					register(mPhone, mPasswordView.getText().toString(),
							mVerifyCodeView.getText().toString());
				} else if ("find_password_type".equals(intentType)) {// 找回密码
					startRegisterUI(R.string.forgeting);
					updatePassword(mPhone, mPasswordView.getText().toString(),
							mVerifyCodeView.getText().toString());
				}
			}
		});

	}

	private void resetResendBtn() {
		mResendBtn.setEnabled(true);
		mResendBtn.setText(R.string.resend_verify_code);
	}

	private void registerReceiver() {
		// notifyForDescendants is true, so changes under any SMS sub-URI, such as the inbox,
		// trigger SmsObserver.onChange.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, mSmsObserver);
	}

	private void unregisterReceiver() {
		getContentResolver().unregisterContentObserver(mSmsObserver);
	}

	/**
	 * The password is sent only as the output of StringUtil.md5; the server response goes to
	 * RegisterHandler.
	 */
	private void register(String phone, String pwd, String veryCode) {
		RequestParams params = HttpRequestUtil.register(phone,
				StringUtil.md5(pwd), veryCode);
		Command command = new CommonCommand(params, "register.do",
				new RegisterHandler(), this);

		command.executePost();
	}

	private void updatePassword(String userName, String pwd, String veryCode) {
		// Builds its parameters with the same HttpRequestUtil.register helper as registration;
		// only the endpoint and the handler differ.
		RequestParams params = HttpRequestUtil.register(userName,
				StringUtil.md5(pwd), veryCode);
		Command command = new CommonCommand(params,
				"resetpassword.do", new UpdatePwdHandler(), this);
		command.executePost();
	}

	private void getForgetVeryCode(String phone) {
		RequestParams params = HttpRequestUtil.forgetVeryCode(phone);
		Command command = new CommonCommand(params, "resetpwdvericode.do", new VeryCodeHandler(), this);
		command.executePost();
	}

	private void getVeryCode(String phone) {
		RequestParams params = HttpRequestUtil.registerVeriCode(phone);
		Command command = new CommonCommand(params,
				"registervericode.do", new VeryCodeHandler(),
				this);
		command.executePost();
	}

	/**
	 * Reads the "tk" entry from the response's data map and, when it is non-empty, stores it both
	 * in the application-wide field and in UserInfoPref. A missing body, data map or token leaves
	 * both untouched.
	 */
	private void parseResult(String results) {
		if (!TextUtils.isEmpty(results)) {
			Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
			}.getType();
			BaseResult<HashMap<String, String>> result = GsonUtils.getInstance().getGson()
					.fromJson(results, types);
			if (result != null && result.getData() != null) {
				String token = result.getData().get("tk");
				if (!TextUtils.isEmpty(token)) {
					BaseApplication.gContext.userToken = token;
					UserInfoPref.getInstance(BaseApplication.gContext)
							.putUserToken(token);
				}
			}
		}
	}

	/**
	 * Receives the outcome of a code request: both failure kinds give the button back at once,
	 * while success restarts the countdown.
	 */
	private class VeryCodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpReceiver.UNLOAD_ERROR:// 失败
				resetResendBtn();
				break;
			case HttpReceiver.UNLOAD_FAIL:// 业务逻辑错误
				resetResendBtn();
				break;
			case HttpReceiver.UNLOAD_SUCCESS:// 成功
				mTimer.start(DURATION_RESEND);
				break;
			}
		}
	}

	/**
	 * Re-reads the SMS inbox on every change and copies the first extractable code whose message
	 * id is not lower than the last id used.
	 */
	private class SmsObserver extends ContentObserver {
		private Activity activity;
        private List<MobileSmsInfo.SmsInfo> infos;
		public SmsObserver(android.os.Handler handler, Activity activity) {
			super(handler);
			this.activity = activity;
		}
		public void onChange(boolean selfChange) {
			Uri uri = Uri.parse("content://sms/inbox");
			MobileSmsInfo.SmsContent smsContent = new MobileSmsInfo.SmsContent(activity, uri);
			infos = smsContent.getSmsInfo();
			// The extractor depends on the flow; with an unrecognised intentType the code stays
			// empty and no message is used.
			for (MobileSmsInfo.SmsInfo sms : infos) {
				String msg = sms.getSmsbody();
				String code = "";
				if ("register_type".equals(intentType)) {// 注册
					code = SMSHelper.getVerifyCodeFromSms(SettingPwdActivity.this, msg);
				} else if ("find_password_type".equals(intentType)) {// 找回密码
					code = SMSHelper.getForgetVerifyCodeFromSms(SettingPwdActivity.this, msg);
				}

				// 只采用不早于上次填入的短信中的验证码
				if (!TextUtils.isEmpty(code) && (sms.getId() >= (Integer) mVerifyCodeView.getTag())) {
					// Recording the id raises the bar for later passes: after id 12, a message
					// with id 10 is skipped, while id 12 itself is still accepted because the
					// check uses >=.
					mVerifyCodeView.setText(code);
					mVerifyCodeView.setTag(sms.getId());
					break;
				}
			}
			super.onChange(selfChange);
		}
	}

	/**
	 * Every outcome first dismisses the progress dialog opened by startRegisterUI; on success the
	 * token is stored through parseResult before leaving.
	 */
	private class RegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CY.dismissDialog();
			switch (msg.what) {
			case HttpReceiver.UNLOAD_ERROR:// 失败
				showToast(R.string.register_fail);
				break;
			case HttpReceiver.UNLOAD_SUCCESS:// 成功
				showToast(R.string.register_success);
				parseResult((String) msg.obj);
				backToMainActivity();
				break;
			case HttpReceiver.UNLOAD_FAIL:// 业务逻辑错误
				// On a business failure the body is parsed into the same BaseResult shape, and its
				// message is shown as the toast.
				String results = (String) msg.obj;
				Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
				}.getType();
				BaseResult<HashMap<String, String>> result = GsonUtils
						.getInstance().getGson().fromJson(results, types);
				showToast(result.getMsg());
				break;
			}
		}
	}

	/**
	 * Handles responses like RegisterHandler does, but keeps no token from the response.
	 */
	private class UpdatePwdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CY.dismissDialog();
			switch (msg.what) {
			case HttpReceiver.UNLOAD_ERROR:// 失败
				showToast(R.string.update_pwd_fail);
				break;
			case HttpReceiver.UNLOAD_SUCCESS:// 成功
				showToast(R.string.update_pwd_success);
				backToMainActivity();
				break;
			case HttpReceiver.UNLOAD_FAIL:// 业务逻辑错误
				String results = (String) msg.obj;
				Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
				}.getType();
				BaseResult<HashMap<String, String>> result = GsonUtils
						.getInstance().getGson().fromJson(results, types);
				showToast(result.getMsg());
				break;
			}
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * The cancel listener is empty, so cancelling only hides the dialog; nothing here stops the
	 * request, and its handler still runs.
	 */
	private void startRegisterUI(int resId) {
		CY.showDialog(this, resId, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing HomePageActivity in the task and finishes the
	 * activities above it, this one included, instead of creating another copy.
	 */
	protected void backToMainActivity() {
		Intent intent = new Intent(this, HomePageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
