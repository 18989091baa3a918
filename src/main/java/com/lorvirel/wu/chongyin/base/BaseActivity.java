/*
 * Gives activities shared helpers: a loading dialog that show and hide share through one lazily
 * created field, a way back to HomePageActivity, opening WebViewActivity, and access to Intent
 * extras that never returns null.
 */
package com.lorvirel.wu.chongyin.base;

import android.content.Intent;
import android.os.Bundle;

import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;
import com.lorvirel.wu.chongyin.ui.main.WebViewActivity;
import com.lorvirel.wu.chongyin.widget.LoadingDialog;

/**
 * Activity基类：加载框、回到主页、打开网页和读取Intent附带的Bundle
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    /**
     * Shared by showLoadingDialog and hideLoadingDialog, and stays null until the first show.
     */
    protected LoadingDialog dialog;

    /**
     * The dialog is created on first use and reused on later calls.
     */
    protected void showLoadingDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.show();
    }

    /**
     * Does nothing if showLoadingDialog has never been called.
     */
    protected void hideLoadingDialog() {
        if (dialog != null)
            dialog.cancel();
    }

    /**
     * 回到主页，主页之上的页面都关闭
     */
    protected void backToMainActivity() {
        Intent intent = new Intent(this, HomePageActivity.class);
        // CLEAR_TOP removes the pages above an existing HomePageActivity, and SINGLE_TOP then
        // delivers the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Intent没有附带数据时返回空的Bundle
     */
    protected Bundle getIntentBundle(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Callers can read keys without a null check, and lookups on the empty Bundle fall back to
        // their defaults.
        return bundle == null ? new Bundle() : bundle;
    }

    /**
     * Opens WebViewActivity with the page address under the key "url" and the heading under
     * "title".
     */
    public void startWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
