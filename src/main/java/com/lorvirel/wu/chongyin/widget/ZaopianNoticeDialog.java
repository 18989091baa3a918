/*
 * Shows a notice dialog with one confirm button whose action comes from setOnClick. The button is
 * looked up in onCreate, so setOnClick must follow dialog creation, for example after show().
 * Nothing here dismisses the dialog on confirm.
 */
package com.lorvirel.wu.chongyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvirel.wu.chongyin.R;

public class ZaopianNoticeDialog extends Dialog {

    private Context context;
    private Button confirm;

    public ZaopianNoticeDialog(Context context) {
        super(context, R.style.loadDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_notice);
        this.confirm = (Button) findViewById(R.id.dialog_confirm);
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.confirm.setOnClickListener(onClick);
    }
}
