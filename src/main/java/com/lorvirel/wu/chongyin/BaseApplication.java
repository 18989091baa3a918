/*
 * Holds app-wide state for the process: on start it installs a crash handler, records the device
 * model and OS release, restores the saved user token, reads the sharing app id and secret from
 * manifest meta-data, and registers both sharing platforms with the share library's
 * PlatformConfig. Other code reaches this state through the static gContext, which is set only
 * once onCreate has run.
 */
package com.lorvirel.wu.chongyin;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvirel.wu.chongyin.logs.JUncaughtExceptionHandler;
import com.lorvirel.wu.chongyin.pref.UserInfoPref;
import com.umeng.socialize.PlatformConfig;

public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so anything that reads it earlier gets null.
     */
    public static BaseApplication gContext;

    /**
     * 微信登陆
     */
    public String weChatAppId = "";
    public String weChatSecret = "";
    // QQ空间
    public String qqAppId = "YOUR_QQ_APP_ID";
    public String qqSecret = "YOUR_QQ_APP_SECRET";

    /**
     * 手机型号
     */
    public String modelName = "";

    /**
     * 手机系统版本号
     */
    public String systemVersion = "";

    public String userToken = "";
    public String userBirthday = "";
    public String userPhone = "";
    public String userVantages = "";
    
    /**
     * Clears only the user session fields; the device info and platform keys keep the values set
     * in onCreate.
     */
    public void reset() {
    	userToken = "";
        userBirthday = "";
        userPhone = "";
        userVantages = "";
	}

    @Override
    public void onCreate() {
        super.onCreate();
        gContext = this;
        // Installed before the rest of the setup, so failures later in onCreate already reach the
        // new handler.
        setUncaughtExceptionHandler();
        modelName = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;
        userToken = UserInfoPref.getInstance(this).getUserToken();
        // Any failure, including missing meta-data that leaves metaData null, is swallowed. Both
        // values then keep what they already held, which is empty by default, and PlatformConfig
        // below still receives them.
        try {
            weChatAppId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("WX_APP_ID");
            weChatSecret = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("WX_APP_SECRET");
        } catch (Exception e) {
            // 读取失败时保持为空
        }

        PlatformConfig.setWeixin(weChatAppId, weChatSecret);

        PlatformConfig.setQQZone(qqAppId, qqSecret);
    }

    private void setUncaughtExceptionHandler() {
        // The current default handler is captured before it is replaced and is passed to
        // JUncaughtExceptionHandler.
        Thread.UncaughtExceptionHandler systemDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        JUncaughtExceptionHandler jUncExceptionHandler = new JUncaughtExceptionHandler(systemDefaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(jUncExceptionHandler);
    }
}
