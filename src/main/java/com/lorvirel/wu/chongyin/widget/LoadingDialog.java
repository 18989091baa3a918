/*
 * A dialog with the loading layout and the loadDialog style. Touching outside does not close it,
 * but back still can unless it is made uncancelable.
 */
package com.lorvirel.wu.chongyin.widget;

import android.app.Dialog;
import android.content.Context;

import com.lorvirel.wu.chongyin.R;

/**
 * 网络请求时显示的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loadDialog);
        setContentView(R.layout.loading);
        setCanceledOnTouchOutside(false);
    }
}
