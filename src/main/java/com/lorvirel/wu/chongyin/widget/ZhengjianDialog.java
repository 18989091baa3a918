/*
 * Lets the user pick one of twelve radio buttons and report the choice. Because the buttons are
 * not grouped, each check records its index in ids and unchecks the rest. Confirm dismisses the
 * dialog, then passes that index to the OnConfirmButtonClick set by setOnClick; cancel only
 * dismisses.
 */
package com.lorvirel.wu.chongyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorvirel.wu.chongyin.R;

public class ZhengjianDialog extends Dialog {

    private Context context;
    private Button confirm;
    private Button cansel;
    /**
     * Array order defines the reported position, not the view ids: radio12 is position 1 and
     * radio2 is position 2.
     */
    private int[] ids = new int[]{R.id.radio1, R.id.radio12, R.id.radio2, R.id.radio3,
            R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7, R.id.radio8, R.id.radio9,
            R.id.radio10, R.id.radio11};
    /**
     * Stays 0 until a button is checked, so confirming with nothing chosen reports 0.
     */
    private int checkPosition;
    private OnConfirmButtonClick onClick;

    public ZhengjianDialog(Context context) {
        super(context, R.style.loadDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_zhengjian);
        this.confirm = (Button) findViewById(R.id.dialog_confirm);
        this.cansel = (Button) findViewById(R.id.dialog_cancel);

        cansel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            final RadioButton radio = (RadioButton) findViewById(ids[i]);
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uncheck events arrive too, including those raised by setCheckedRadioButton
                    // itself; they leave checkPosition unchanged.
                    if (isChecked) {
                        checkPosition = index;
                    }
                    setCheckedRadioButton();
                }
            });
        }

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
                // Dismissal comes first, but checkPosition is a field, so the callback still
                // receives the selected index.
                if (null != onClick) onClick.onConfirmClick(checkPosition);
            }
        });
    }

    public void setOnClick(OnConfirmButtonClick onClick) {
        this.onClick = onClick;
    }

    public interface OnConfirmButtonClick {
        public void onConfirmClick(int checkPosition);
    }

    // The radio buttons are not in one group, so uncheck all but the selected one by hand
    private void setCheckedRadioButton() {
        for (int i = 0; i < ids.length; i++) {
            RadioButton radio = (RadioButton) findViewById(ids[i]);
            // Unchecking a button fires its listener, which re-enters this sweep; the nesting ends
            // because each button changes from checked to unchecked at most once.
            if (i != checkPosition) radio.setChecked(false);
        }
    }
}
