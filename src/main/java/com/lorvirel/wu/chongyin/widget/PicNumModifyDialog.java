/*
 * Shows a dialog with a text field for a number and confirm/cancel buttons. Cancel only dismisses;
 * confirm runs whatever listener setOnClick installs and does not dismiss by itself. The views are
 * looked up in onCreate, so setNumText, setSelect, getNumText and setOnClick need the dialog to
 * have been created, for example by show().
 */
package com.lorvirel.wu.chongyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirel.wu.chongyin.R;

public class PicNumModifyDialog extends Dialog {

    private Context context;
    private Button confirm;
    private Button cansel;
    private EditText num;

    public PicNumModifyDialog(Context context) {
        super(context, R.style.loadDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_num_modify);
        this.confirm = (Button) findViewById(R.id.dialog_confirm);
        this.cansel = (Button) findViewById(R.id.dialog_cancel);
        this.num = (EditText) findViewById(R.id.dialog_num);

        cansel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setNumText(String num) {
        this.num.setText(num);
    }

    public void setSelect() {
        // Places the cursor at the length of the trimmed text, which is the end when the text has
        // no surrounding spaces.
        this.num.setSelection(this.num.getText().toString().trim().length());
    }

    public String getNumText() {
        return this.num.getText().toString().trim();
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.confirm.setOnClickListener(onClick);
    }
}
