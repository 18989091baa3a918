/*
 * Runs the "my" account tab as a fragment: it shows a login or logout button, the user's points
 * fetched from the server, and entries that open orders, personal info, a bundled help page and an
 * app update check. onCreate builds the logout dialog, setUpView inflates the layout and finds the
 * widgets, and setUpData sets the title and wires the listeners. onResume calls resetUI, which
 * redraws the login state and, at most once every five minutes, posts a profile request.
 * PersonalHandler hands the reply to parsePersonalResult, which updates the shared
 * BaseApplication.gContext fields and the points text.
 */
package com.lorvirel.wu.chongyin.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BasePostDelayFragment;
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

public class MyFragment extends BasePostDelayFragment {
    private Button mOrderManagerBtn;
    private Button mPersonalInfoBtn;
    private RelativeLayout mMyIntegralRl;
    private Button mHelpBtn;
    private Button mCheckUpdateBtn;
    private Button mLoginBtn;
    private TextView mIntegralNumlView;

    /**
     * Minimum gap between profile fetches, 5 * 60 * 1000 = 300000 ms.
     */
    private static final long REFRESH_TIME = 5 * 60 * 1000; // 5分钟

    /**
     * Time in ms of the last profile request; with 0, the first logged-in resetUI fetches at once,
     * because the elapsed time then exceeds 300000.
     */
    private long lastRequest = 0;
    /**
     * Created in onCreate and shown from the login button only when the button's tag is true.
     */
    private AppDialog logoutDialog;

    /**
     * Factory that stores the given string under the key "we" in the fragment's arguments bundle.
     */
    public static MyFragment newInstance(String we) {
        MyFragment f = new MyFragment();
        Bundle args = new Bundle();
        args.putString("we", we);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because a fragment is attached to its activity before
        // onCreate runs, and the dialog builder needs that context.
        initDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout clears the shared session and the stored token, redraws, then zeroes
                // lastRequest so that a later login fetches the profile right away.
                BaseApplication.gContext.reset();
                UserInfoPref.getInstance(BaseApplication.gContext).putUserToken("");
                resetUI();
                lastRequest = 0;
            }
        });
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public View setUpView(LayoutInflater inflater) {
        // The root is assigned to this.view before super.setUpView runs, and every findViewById
        // below searches inside it.
        this.view = inflater.inflate(R.layout.fragment_my, null);
        super.setUpView(inflater);

        mOrderManagerBtn = (Button) this.view.findViewById(R.id.order_manager_btn);
        mPersonalInfoBtn = (Button) this.view.findViewById(R.id.personal_info_btn);
        mMyIntegralRl = (RelativeLayout) this.view.findViewById(R.id.my_integral_rl);
        mHelpBtn = (Button) this.view.findViewById(R.id.help_btn);
        mCheckUpdateBtn = (Button) this.view.findViewById(R.id.check_update_btn);
        mLoginBtn = (Button) this.view.findViewById(R.id.login_btn);
        mIntegralNumlView = (TextView) this.view.findViewById(R.id.integral_num_tv);
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the tab resumes, for example after LoginActivity finishes, the button and
        // points are redrawn from the current token.
        resetUI();
    }

    private void resetUI() {
        if (TextUtils.isEmpty(BaseApplication.gContext.userToken)) {
            mLoginBtn.setText(R.string.login);
            // The Boolean tag is what the login button's listener reads to decide between logout
            // and login.
            mLoginBtn.setTag(false);
            mIntegralNumlView.setText("");
        } else {
            mLoginBtn.setText(R.string.logout);
            mLoginBtn.setTag(true);
            // Example: with a fetch at time t, a resume at t + 2 minutes skips the request and one
            // at t + 6 minutes sends it.
            if ((System.currentTimeMillis() - lastRequest) >= REFRESH_TIME) {
                // The time is recorded before the request, so further resumes while the first
                // request is pending do not send duplicates.
                lastRequest = System.currentTimeMillis();
                requestPersonal(BaseApplication.gContext.userToken);
            }
        }
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        mTitle.setText(R.string.my_tips);
        back.setVisibility(View.GONE);
        // Listeners are wired here, after setUpView has filled the widget fields they use.
        setListenner();
    }

    @Override
    protected void setListenner() {
        mOrderManagerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        });

        mPersonalInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The token is read at click time: without one, the user goes to login instead of
                // the info screen.
                if (TextUtils.isEmpty(BaseApplication.gContext.userToken)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserInfoActivity.class);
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
                // Help is an HTML file bundled in the app's assets and opened in a web view
                // screen.
                String url = "file:///android_asset/chongyin_help.html";
                startWebViewActivity(url, getString(R.string.use_tips));
            }
        });

        mCheckUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A progress dialog the user cannot cancel stays up until the update callback
                // dismisses it.
                CY.showUnCancelDialog(getActivity(), R.string.check_updating_tips);
                UmengUpdateAgent.setUpdateCheckConfig(false);
                // Allows the update check over mobile data, not only Wi-Fi.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.forceUpdate(getActivity());
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // The fragment may be detached or its activity closing when the result
                        // arrives; in that case nothing is shown.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        CY.dismissDialog();
                        // Statuses outside 0 to 3 only close the progress dialog.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(getActivity(), R.string.last_version_tips, Toast.LENGTH_SHORT).show();
                                break;
                            case 2: // none wifi
                                Toast.makeText(getActivity(), R.string.no_wifi_tips, Toast.LENGTH_SHORT).show();
                                break;
                            case 3: // time out
                                Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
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
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
    }

    private void requestPersonal(String userToken) {
        RequestParams params = HttpRequestUtil.getPersonInfo(userToken);
        // Posts to "querypersoninfo.do" with the activity as context; the result returns as a
        // Message to a new PersonalHandler.
        Command command = new CommonCommand(params, "querypersoninfo.do", new PersonalHandler(), getActivity());
        command.executePost();
    }

    private void parsePersonalResult(String results) {
        if (!TextUtils.isEmpty(results)) {
            // An anonymous TypeToken subclass keeps the full generic type, so Gson fills a HashMap
            // of strings inside BaseResult.
            Type types = new TypeToken<BaseResult<HashMap<String, String>>>() {
            }.getType();
            BaseResult<HashMap<String, String>> result = GsonUtils.getInstance().getGson().fromJson(results, types);

            // If parsing yields null or the data map is missing, nothing is updated.
            if (result != null && result.getData() != null) {
                String phone = result.getData().get("phone");
                String birthday = result.getData().get("birthday");
                String vantages = result.getData().get("vantages");

                // Each field is overwritten only when its key is present, so a partial reply keeps
                // the older values.
                if (phone != null)
                    BaseApplication.gContext.userPhone = phone;
                if (birthday != null)
                    BaseApplication.gContext.userBirthday = birthday;
                if (vantages != null)
                    BaseApplication.gContext.userVantages = vantages;

                // Shows "0" when the stored points value is empty; for example, "35" is placed
                // into the integral_num format string as 35.
                mIntegralNumlView.setText(String.format(getString(R.string.integral_num), BaseApplication.gContext.userVantages.equals("") ? "0" : BaseApplication.gContext.userVantages));
            }
        }
    }

    private void initDialog(DialogInterface.OnClickListener listener) {
        // The dialog puts confirm on the negative button and cancel on the neutral one, with the
        // logout listener from onCreate attached.
        logoutDialog = new AppDialog.Builder(getActivity())
                .message(R.string.logout_tips)
                .cancelable(true)
                .negative(R.string.confirm)
                .neutral(R.string.cancel)
                .onClickListener(listener)
                .create();
        logoutDialog.isCancelClick = false;
    }

    /**
     * Created on the UI thread, so handleMessage runs there and may touch views. Only what ==
     * UNLOAD_SUCCESS is parsed; other messages are ignored.
     */
    private class PersonalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpReceiver.UNLOAD_SUCCESS:
                    // The body of a successful reply is expected as a String in msg.obj.
                    parsePersonalResult((String) msg.obj);
                    break;
            }
        }
    }
}
