/*
 * Lets the user enter a phone number and request an SMS verification code for either new
 * registration or password reset. The mode comes from the "type" extra of the starting Intent. The
 * get-code button is enabled only while the phone field holds exactly 11 characters. A click
 * checks that the text is all digits, disables the button and changes its label to the sending
 * text, then posts to the endpoint for the mode. VeryCodeHandler re-enables the button on any
 * reply. On success it opens SettingPwdActivity, passing along the phone number and the same mode.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lorvirel.wu.chongyin.widget.PhoneNumberEditText;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

public class RegisterActivity extends Activity {
    /**
     * 注册用户
     */
    public static final String REGISTER_TYPE = "register_type";
    /**
     * 忘记密码
     */
    public static final String FIND_PASSWORD = "find_password_type";

    /**
     * This extra key is read in initView and sent on to SettingPwdActivity unchanged, so the next
     * screen knows which mode it is in.
     */
    public static final String TYPE = "type";

    private PhoneNumberEditText mPhoneNumber;
    private Button mBtnGetVerifyCode;
    private ImageView mBackView;
    private TextView mTitleView;
    /**
     * Holds the TYPE extra, which may be null if the Intent has none. The
     * constant.equals(intentType) checks then fail without an exception, the title is not set, and
     * clicks send no request.
     */
    private String intentType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        intentType = intent.getStringExtra(TYPE);
        mPhoneNumber = findViewById(R.id.phone_number);
        mBtnGetVerifyCode = findViewById(R.id.btn_get_verify_code);
        mBackView = findViewById(R.id.back_button);
        mTitleView = findViewById(R.id.title_text);

        // The title is chosen from the mode; any other value keeps the layout's default title.
        if (REGISTER_TYPE.equals(intentType)) {
            mTitleView.setText(R.string.register_user);
        } else if (FIND_PASSWORD.equals(intentType)) {
            mTitleView.setText(R.string.reset_pwd);
        }

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen is closed; no result is returned to the caller.
                finish();
            }
        });

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button turns on only at exactly 11 characters of getPhoneText, so 10 or 12
                // characters keep it off.
                if (mPhoneNumber.getPhoneText().length() == 11) {
                    mBtnGetVerifyCode.setEnabled(true);
                } else {
                    mBtnGetVerifyCode.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mBtnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getPhoneNumber();
                // This catches 11-character input that still contains a non-digit, such as
                // 1380013800a, and shows an error toast instead of sending.
                if (TextUtils.isDigitsOnly(phone)) {
                    // The button is disabled while the request is pending, so it cannot be tapped
                    // again; VeryCodeHandler enables it again and restores its label.
                    mBtnGetVerifyCode.setEnabled(false);
                    mBtnGetVerifyCode.setText(R.string.sending_msg);
                    if (REGISTER_TYPE.equals(intentType)) {
                        getVeryCode(phone);
                    } else if (FIND_PASSWORD.equals(intentType)) {
                        getForgetVeryCode(phone);
                    }
                } else {
                    showToast(R.string.error_phone_not_digits);
                }
            }
        });
    }

    private String getPhoneNumber() {
        return mPhoneNumber.getPhoneText();
    }

    /**
     * 获取验证码
     */
    private void getVeryCode(String phone) {
        // HttpRequestUtil builds the request parameters; the reply goes to a VeryCodeHandler that
        // keeps this phone value.
        RequestParams params = HttpRequestUtil.registerVeriCode(phone);
        Command command =
                new CommonCommand(params, "registervericode.do", new VeryCodeHandler(phone), this);
        command.executePost();
    }

    private void getForgetVeryCode(String phone) {
        RequestParams params = HttpRequestUtil.forgetVeryCode(phone);
        // The reset flow uses the same handler as registration, so both continue to
        // SettingPwdActivity on success.
        Command command = new CommonCommand(params, "resetpwdvericode.do", new VeryCodeHandler(phone), this);
        command.executePost();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This overload takes a string resource id and shows it through the String version.
     */
    private void showToast(int resId) {
        showToast(getString(resId));
    }

    private class VeryCodeHandler extends Handler {

        /**
         * The number captured when the request was sent; later edits to the field do not change
         * what is sent on to SettingPwdActivity.
         */
        private String phone;

        public VeryCodeHandler(String phone) {
            this.phone = phone;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The button is restored before the switch, so it becomes usable again after every
            // reply code.
            mBtnGetVerifyCode.setEnabled(true);
            mBtnGetVerifyCode.setText(R.string.get_verify_code);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_SUCCESS:
                    // This screen stays on the back stack, so pressing back from the password
                    // screen returns here.
                    Intent intent = new Intent(RegisterActivity.this, SettingPwdActivity.class);
                    intent.putExtra("key_phone", phone);
                    intent.putExtra(TYPE, intentType);
                    startActivity(intent);
                    break;
                case HttpReceiver.UNLOAD_ERROR:
                    // UNLOAD_ERROR shows a fixed verification-failure message.
                    showToast(R.string.very_code_fail);
                    break;
                case HttpReceiver.UNLOAD_FAIL:
                    // In this flow, UNLOAD_FAIL carries a JSON body, and its msg field is shown.
                    String results = (String) msg.obj;
                    Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
                    }.getType();
                    BaseResult<HashMap<String, String>> result =
                            GsonUtils.getInstance().getGson().fromJson(results, types);
                    // The toast shows the server's msg text as it is.
                    showToast(result.getMsg());
                    break;
            }
        }
    }
}
