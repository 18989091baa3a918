/*
 * Login screen that supports username/password and WeChat or QQ OAuth through UMShareAPI. The
 * password path checks that both fields are non-blank, MD5-hashes the password and posts login.do.
 * The third-party path runs doOauthVerify, then getPlatformInfo, then posts loginbysns.do with the
 * openid and a platform flag. Both paths end in LoginHandler and parseResult, which read the "tk"
 * token, store it in memory and in preferences, and then close the screen. CY's progress dialog is
 * shown when a login starts and is dismissed on every success or failure path.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.lorvirel.wu.chongyin.util.CY;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lorvirel.wu.chongyin.util.StringUtil;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private ImageView mBackView;
    private TextView mTitleView;

    private EditText mUserView;
    private EditText mPasswordView;
    private Button mLoginBtn;
    private Button mForgetBtn;
    private Button mRegisterBtn;
    private TextView mWeChatView;
    private TextView mQQView;

    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mShareAPI = UMShareAPI.get(this);
        // The share SDK's static Config.dialog is set before any OAuth call can be made from this
        // screen.
        Config.dialog = new ProgressDialog(this);
        initView();
    }

    private void initView() {
        mBackView = (ImageView) findViewById(R.id.back_button);
        mTitleView = (TextView) findViewById(R.id.title_text);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView.setText(R.string.login);

        mUserView = (EditText) findViewById(R.id.user_name);
        mPasswordView = (EditText) findViewById(R.id.password);

        mForgetBtn = (Button) findViewById(R.id.forget_password);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);

        mWeChatView = (TextView) findViewById(R.id.login_we_chat);
        mQQView = (TextView) findViewById(R.id.login_qq);
        // The fields are prefilled from preferences. A password login saves an empty password, so
        // after one such login the password field starts empty.
        mUserView.setText(UserInfoPref.getInstance(this).getLastUserName());
        mPasswordView.setText(UserInfoPref.getInstance(this).getLastPassword());

        mForgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity serves both password recovery and registration; the "type"
                // extra tells it which mode to use.
                intent.putExtra("type", "find_password_type");
                startActivity(intent);
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUserView.getText().toString();
                String password = mPasswordView.getText().toString();
                // Trimming is used only for the empty check. "  " is rejected, but " a " is sent
                // as " a ".
                if (TextUtils.isEmpty(userName.trim()) || TextUtils.isEmpty(password.trim())) {
                    showToast(R.string.login_no_null);
                    return;
                }
                startLoginUI();
                // The server receives the MD5 hash of the password, never the typed text.
                login(userName, StringUtil.md5(password));
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("type", "register_type");
                startActivity(intent);
            }
        });
        mWeChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only WeChat is checked for installation; the QQ click goes straight to OAuth.
                if (!mShareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                    //微信未安装时提示
                    Toast.makeText(LoginActivity.this, R.string.we_chat_no_install, Toast.LENGTH_SHORT).show();
                    return;
                }
                startLoginUI();
                thirdLogin(SHARE_MEDIA.WEIXIN);
            }
        });
        mQQView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginUI();
                thirdLogin(SHARE_MEDIA.QQ);
            }
        });
    }

    /**
     * A successful authorization continues to getThirdLoginInfo for the same platform. Error and
     * cancel both go to loginFail, which dismisses the dialog.
     */
    private void thirdLogin(final SHARE_MEDIA shareMedia) {
        mShareAPI.doOauthVerify(LoginActivity.this, shareMedia, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.i(TAG, "oauth onComplete");
                getThirdLoginInfo(shareMedia);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.i(TAG, "oauth onError :" + t.toString());
                loginFail(R.string.login_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

                loginFail(R.string.login_cancel);
            }
        });

    }

    private void getThirdLoginInfo(final SHARE_MEDIA shareMedia) {
        mShareAPI.getPlatformInfo(LoginActivity.this, shareMedia, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.i(TAG, "platform onComplete");
                // Platforms are compared by ordinal: WEIXIN sends login type "1" and every other
                // platform sends "0". If the profile map has no "openid" key, null is passed
                // through.
                if (SHARE_MEDIA.WEIXIN.ordinal() == platform.ordinal()) {
                    requestServerForThirdLogin(data.get("openid"), "1");
                } else {
                    requestServerForThirdLogin(data.get("openid"), "0");
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.i(TAG, "platform onError :" + t.toString());
                loginFail(R.string.login_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                loginFail(R.string.login_cancel);
            }
        });
    }

    /**
     * The dialog's cancel listener only shows a toast. A request already sent keeps running, and
     * its handler still acts on the result.
     */
    private void startLoginUI() {
        CY.showDialog(this, R.string.logining, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(LoginActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every failure path funnels into here, so the progress dialog is always dismissed before the
     * toast appears.
     */
    private void loginFail(String msg) {
        dismissLoginUI();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void loginFail(int resId) {
        loginFail(getString(resId));
    }

    /**
     * finish() only schedules the close, so dismissing the dialog after it still runs while the
     * activity is alive.
     */
    private void loginSuccess() {
        showToast(R.string.login_success);
        finish();
        dismissLoginUI();
    }

    private void dismissLoginUI() {
        CY.dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK receive the answer from the external app;
        // without it, the OAuth listeners would not be called.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void login(String userName, String password) {
        RequestParams params = HttpRequestUtil.login(userName, password);
        // The true flag marks a password login, so the handler remembers the username.
        Command command = new CommonCommand(params, "login.do", new LoginHandler(true), this);
        command.executePost();
    }

    private void requestServerForThirdLogin(String openId, String loginType) {
        RequestParams params = HttpRequestUtil.thirdLogin(openId, loginType);

        Command command = new CommonCommand(params, "loginbysns.do", new LoginHandler(false), this);
        command.executePost();
    }

    /**
     * Fails on an empty body, or when the parsed data is missing or has no non-empty "tk" value.
     * Otherwise the token goes to BaseApplication.gContext.userToken and to preferences before
     * loginSuccess runs. The status field is not checked here.
     */
    private void parseResult(String results) {
        if (TextUtils.isEmpty(results)) {
            loginFail(R.string.login_fail);
            return;
        }
        Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
        }.getType();
        BaseResult<HashMap<String, String>> result = GsonUtils.getInstance().getGson()
                .fromJson(results, types);
        if (result != null && result.getData() != null) {
            String token = result.getData().get("tk");
            if (TextUtils.isEmpty(token)) {
                loginFail(R.string.login_fail);
                return;
            }
            BaseApplication.gContext.userToken = token;
            UserInfoPref.getInstance(BaseApplication.gContext).putUserToken(token);
            loginSuccess();
        } else {
            loginFail(R.string.login_fail);
        }
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * One handler type serves both login requests; isPassLogin decides whether credentials are
     * written to preferences on success.
     */
    private class LoginHandler extends Handler {
        private boolean isPassLogin;

        public LoginHandler(boolean isPassLogin) {
            this.isPassLogin = isPassLogin;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_ERROR:
                    loginFail(R.string.login_fail);
                    break;
                case HttpReceiver.UNLOAD_SUCCESS:
                    // The username is saved on any UNLOAD_SUCCESS, before parsing, so it is kept
                    // even when the response has no token and the login then fails.
                    if (isPassLogin) {
                        UserInfoPref.getInstance(BaseApplication.gContext)
                                .putLastLoginUserName(mUserView.getText().toString());
                        // 密码不明文保存，并清掉以前保存的密码
                        UserInfoPref.getInstance(BaseApplication.gContext)
                                .putLastLoginPassword("");
                    }
                    parseResult((String) msg.obj);
                    break;
                case HttpReceiver.UNLOAD_FAIL:
                    // A failure body is parsed into the same BaseResult shape, and its msg is
                    // shown through loginFail.
                    Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
                    }.getType();
                    BaseResult<HashMap<String, String>> result = GsonUtils.getInstance().getGson()
                            .fromJson((String) msg.obj, types);
                    loginFail(result.getMsg());
                    break;
            }

        }
    }
}
