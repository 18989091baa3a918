/*
 * Runs the "my" account screen: it shows a login or logout button, the user's points fetched from
 * the server, and entries that open orders, personal info, a bundled help page and an app update
 * check. onCreate finds the views, sets the title and click listeners, and builds the logout
 * dialog; onResume calls resetUI, which redraws the login state and, at most once every five
 * minutes, posts a profile request. The reply reaches PersonalHandler, which passes it to
 * parsePersonalResult; that method copies phone, birthday and points into the shared
 * BaseApplication.gContext and shows the points.
 */
package com.lorvirel.wu.chongyin.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.net.BaseResult;
import com.lorvirel.wu.chongyin.net.Command;
import com.lorvirel.wu.chongyin.net.CommonCommand;
import com.lorvirel.wu.chongyin.net.HttpReceiver;
import com.lorvirel.wu.chongyin.net.HttpRequestUtil;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.main.LoginActivity;
import com.lorvirel.wu.chongyin.ui.main.UserInfoActivity;
import com.lorvirel.wu.chongyin.ui.order.OrderActivity;
import com.lorvirel.wu.chongyin.util.CY;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lorvirel.wu.chongyin.widget.AppDialog;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MyActivity extends BaseTitleActivity {
    private Button mOrderManagerBtn;
    private Button mPersonalInfoBtn;
    private RelativeLayout mMyIntegralRl;
    private Button mHelpBtn;
    private Button mCheckUpdateBtn;
    private Button mLoginBtn;
    private TextView mIntegralNumlView;

    /**
     * Minimum gap between profile fetches, 5 * 60 * 1000 = 300000 ms, checked in resetUI.
     */
    private static final long REFRESH_TIME = 5 * 60 * 1000; // 5分钟

    /**
     * Wall-clock time in ms of the last profile request; with 0, the first logged-in resetUI
     * always fetches, since the current time minus 0 is far above 300000.
     */
    private long lastRequest = 0;
    /**
     * Built once in onCreate and shown only when the login button's tag says the user is logged
     * in.
     */
    private AppDialog logoutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my);
        // Views must be found first, because setUpDatas and setListenner dereference the button
        // and title fields.
        setUpViews();
        setUpDatas();
        setListenner();
        // Logout action: clear the shared session and the stored token, redraw, then zero
        // lastRequest so the next login fetches the profile at once instead of waiting out the
        // five minutes.
        initDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseApplication.gContext.reset();
                UserInfoPref.getInstance(BaseApplication.gContext).putUserToken("");
                resetUI();
                lastRequest = 0;
            }
        });
    }

    @Override
    protected void setUpDatas() {
        mTitle.setText(R.string.my_tips);
        back.setVisibility(View.GONE);
        setListenner();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        mOrderManagerBtn = (Button) findViewById(R.id.order_manager_btn);
        mPersonalInfoBtn = (Button) findViewById(R.id.personal_info_btn);
        mMyIntegralRl = (RelativeLayout) findViewById(R.id.my_integral_rl);
        mHelpBtn = (Button) findViewById(R.id.help_btn);
        mCheckUpdateBtn = (Button) findViewById(R.id.check_update_btn);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mIntegralNumlView = (TextView) findViewById(R.id.integral_num_tv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after LoginActivity closes, so the
        // button and points follow the current token.
        resetUI();
    }

    private void resetUI() {
        if (TextUtils.isEmpty(BaseApplication.gContext.userToken)) {
            mLoginBtn.setText(R.string.login);
            // The tag holds a Boolean that the login button's click listener reads to choose
            // between logout and login.
            mLoginBtn.setTag(false);
            mIntegralNumlView.setText("");
        } else {
            mLoginBtn.setText(R.string.logout);
            mLoginBtn.setTag(true);
            // Example: a fetch at time t is skipped on a resume at t + 4 minutes and repeated on a
            // resume at t + 5 minutes or later.
            if ((System.currentTimeMillis() - lastRequest) >= REFRESH_TIME) {
                // Stamped before the request is sent, so resumes while a request is still pending
                // do not send another.
                lastRequest = System.currentTimeMillis();
                requestPersonal(BaseApplication.gContext.userToken);
            }
        }
    }

    @Override
    protected void setListenner() {
        mOrderManagerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyActivity.this, OrderActivity.class));
            }
        });

        mPersonalInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The token is checked at click time, so a user who is not logged in is sent to
                // log in first.
                if (TextUtils.isEmpty(BaseApplication.gContext.userToken)) {
                    intent = new Intent(MyActivity.this, LoginActivity.class);
                } else {
                    intent = new Intent(MyActivity.this, UserInfoActivity.class);
                }
                startActivity(intent);
            }
        });

        mMyIntegralRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page packaged in the app's assets, so help opens without a network.
                String url = "file:///android_asset/chongyin_help.html";
                startWebViewActivity(url, getString(R.string.use_tips));
            }
        });

        mCheckUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog the user cannot dismiss stays up until onUpdateReturned dismisses it.
                CY.showUnCancelDialog(MyActivity.this, R.string.check_updating_tips);
                UmengUpdateAgent.setUpdateCheckConfig(false);
                // Lets the check run on mobile data as well as Wi-Fi.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.forceUpdate(MyActivity.this);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // Skip the dialog and toasts if the activity is closing by the time the
                        // result arrives.
                        if (MyActivity.this.isFinishing()) {
                            return;
                        }
                        CY.dismissDialog();
                        // Any status other than 0 to 3 only closes the progress dialog and shows
                        // nothing.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(MyActivity.this, updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(MyActivity.this, R.string.last_version_tips, Toast.LENGTH_SHORT).show();
                                break;
                            case 2: // none wifi
                                Toast.makeText(MyActivity.this, R.string.no_wifi_tips, Toast.LENGTH_SHORT).show();
                                break;
                            case 3: // time out
                                Toast.makeText(MyActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the Boolean that resetUI stored as the tag.
                boolean isLogin = (boolean) mLoginBtn.getTag();
                if (isLogin) {
                    logoutDialog.show();
                } else {
                    startActivity(new Intent(MyActivity.this, LoginActivity.class));
                }
            }
        });
    }

    private void requestPersonal(String userToken) {
        RequestParams params = HttpRequestUtil.getPersonInfo(userToken);
        // Posts to "querypersoninfo.do"; the reply comes back as a Message to a new
        // PersonalHandler.
        Command command = new CommonCommand(params, "querypersoninfo.do", new PersonalHandler(), this);
        command.executePost();
    }

    private void parsePersonalResult(String results) {
        if (!TextUtils.isEmpty(results)) {
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds a
            // HashMap of strings inside BaseResult.
            Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
            }.getType();
            BaseResult<HashMap<String, String>> result = GsonUtils.getInstance().getGson().fromJson(results, types);

            // A null parse result or missing data leaves the globals and the points text
            // unchanged.
            if (result != null && result.getData() != null) {
                String phone = result.getData().get("phone");
                String birthday = result.getData().get("birthday");
                String vantages = result.getData().get("vantages");

                // Only keys present in the reply overwrite the shared values; missing keys keep
                // what was stored before.
                if (phone != null)
                    BaseApplication.gContext.userPhone = phone;
                if (birthday != null)
                    BaseApplication.gContext.userBirthday = birthday;
                if (vantages != null)
                    BaseApplication.gContext.userVantages = vantages;

                // An empty stored points value is shown as "0"; for example, "120" fills the
                // integral_num format string with 120.
                mIntegralNumlView.setText(String.format(getString(R.string.integral_num), BaseApplication.gContext.userVantages.equals("") ? "0" : BaseApplication.gContext.userVantages));
            }
        }
    }

    private void initDialog(DialogInterface.OnClickListener listener) {
        // The confirm label sits on the negative button and cancel on the neutral one; the
        // listener passed in does the logout.
        logoutDialog = new AppDialog.Builder(this)
                .message(R.string.logout_tips)
                .cancelable(true)
                .negative(R.string.confirm)
                .neutral(R.string.cancel)
                .onClickListener(listener)
                .create();
        logoutDialog.isCancelClick = false;
    }

    /**
     * Created in requestPersonal on the UI thread, so handleMessage runs there and may touch
     * views. Only what == UNLOAD_SUCCESS is parsed; other messages are ignored.
     */
    private class PersonalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_SUCCESS:
                    // The reply body is expected as a String in msg.obj.
                    parsePersonalResult((String) msg.obj);
                    break;
            }
        }
    }
}
