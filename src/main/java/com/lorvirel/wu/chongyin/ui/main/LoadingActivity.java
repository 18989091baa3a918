/*
 * Splash screen that checks, on every resume, whether the package named by OLD_APP_NAME is
 * installed. If it is, a non-cancelable dialog offers to uninstall it. If not, a three-second
 * timer opens HomePageActivity and finishes this screen. The dialog is built in onCreate, before
 * the first onResume, so it exists when the check runs. onPause cancels the timer, and the next
 * onResume repeats the check, so leaving the screen never launches the home page in the
 * background.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseActivity;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;
import com.lorvirel.wu.chongyin.widget.AppDialog;

public class LoadingActivity extends BaseActivity {
    private static final String OLD_APP_NAME = "com.lorvirel.wu";
    private AppDialog appDialog;
    private CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initDialog(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:// 取消
                        mainActivity();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:// 确定
                        // After the system uninstall screen closes, onResume runs the package
                        // check again and decides between the dialog and the timer.
                        uninstallApp(OLD_APP_NAME);
                        break;
                }
            }
        });
        setUpDatas();
        setListenner();
        // The order-update flag is set to true each time this screen is created.
        UserInfoPref.getInstance(BaseApplication.gContext).putOrderUpdate(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uninstallOldApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void setUpViews() {


    }

    @Override
    protected void setUpDatas() {

    }

    @Override
    protected void setListenner() {

    }
    private void mainActivity() {
        // Only onFinish matters: it fires after 3000 ms, and the 100 ms ticks do nothing. Each
        // call replaces the timer field, so onPause cancels the latest one.
        timer = new CountDownTimer(3000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                startActivitywithnoBundle(HomePageActivity.class);
                LoadingActivity.this.context.finish();
            }
        };

        timer.start();
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is missing, which leaves
     * packageInfo null and takes the timer path. The isShowing check keeps repeated resumes from
     * showing the dialog twice.
     */
    private void uninstallOldApp(){
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseApplication.gContext.getPackageManager()
                    .getPackageInfo(OLD_APP_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            if (appDialog != null && !appDialog.isShowing()) {
                appDialog.show();
            }
        }else{
            mainActivity();
        }
    }

    /**
     * Sends android.intent.action.DELETE with a "package:" URI, which asks the system to uninstall
     * that package.
     */
    private void uninstallApp(String packageName) {
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DELETE");
        intent.setData(uri);
        startActivity(intent);
    }

    private void initDialog(DialogInterface.OnClickListener listener){
        appDialog = new AppDialog.Builder(this).message(R.string.uninstall_confirm_tips)
                .cancelable(false).negative(R.string.confirm)
                .neutral(R.string.cancel).onClickListener(listener)
                .create();
    }
}
