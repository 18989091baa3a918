/*
 * Shows one loading dialog at a time with text in the app_loading layout. It keeps the dialog in a
 * static field so dismissDialog can close it from anywhere. Each show call replaces that field
 * with a new dialog. The cancelable variant dismisses itself and forwards the cancel to an
 * optional listener. The other variant ignores the back key.
 */
package com.lorvirel.wu.chongyin.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;

public class CY {

    private static ProgressDialog dialog;

    public static void showDialog(Activity activity, int message, final DialogInterface.OnCancelListener listener) {
        showDialog(activity, activity.getString(message), listener);
    }

    public static void showDialog(final Activity activity, String message, final DialogInterface.OnCancelListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.app_loading, null);
        TextView tv = (TextView) view.findViewById(R.id.tips);
        tv.setText(message);
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismisses and clears the static reference first, so the listener sees the dialog
                // already gone.
                dismissDialog();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });

        dialog.show();
        // The content view is set after show, so the custom view replaces the layout
        // ProgressDialog builds when it is first shown.
        dialog.setContentView(view);
    }

    public static void showUnCancelDialog(final Activity activity, int message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.app_loading, null);
        TextView tv = (TextView) view.findViewById(R.id.tips);
        tv.setText(activity.getText(message));
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(view);
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a repeated call does nothing.
            dialog = null;
        }
    }
}
