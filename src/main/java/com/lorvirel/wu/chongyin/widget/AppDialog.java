/*
 * A message dialog with up to two buttons, built through Builder. create sets the text, stores the
 * listener and wires each button, hiding any button whose text resource is 0. A click always
 * dismisses the dialog first, then reports the button's which value to the listener. The neutral
 * button reports only while isCancelClick is true.
 */
package com.lorvirel.wu.chongyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;

/**
 * 提示框：一段文字和两个按钮，点击后关闭并以DialogInterface.BUTTON_NEGATIVE或BUTTON_NEUTRAL通知监听器
 */
public class AppDialog extends Dialog {

    /**
     * 为true时取消(neutral)按钮的点击也交给监听器；为false时它只关闭对话框
     */
    public boolean isCancelClick = true;

    /**
     * Set only by Builder.create; the click handlers read it when a button is clicked, not when
     * they are wired.
     */
    private OnClickListener listener;

    private AppDialog(Context context) {
        super(context, R.style.Theme_Dialog_Alert);
        setContentView(R.layout.app_alert);
    }

    /**
     * id is the button view, text a string resource id, and which the value handed to the
     * listener.
     */
    private void setButton(int id, int text, final int which) {
        Button button = (Button) findViewById(id);
        // 0 means no text was given, since Builder's int fields start at 0; the button is hidden
        // and gets no click handler.
        if (text == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses even when there is no listener or the neutral click is not reported.
                dismiss();
                if (listener != null && (which != DialogInterface.BUTTON_NEUTRAL || isCancelClick)) {
                    listener.onClick(AppDialog.this, which);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        /**
         * Defaults to true and is passed to setCancelable, which decides whether back closes the
         * dialog.
         */
        private boolean cancelable = true;
        private int negative;
        private int neutral;
        private OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder negative(int text) {
            this.negative = text;
            return this;
        }

        public Builder neutral(int text) {
            this.neutral = text;
            return this;
        }

        public Builder onClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AppDialog create() {
            AppDialog dialog = new AppDialog(context);
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            dialog.listener = listener;
            dialog.setButton(R.id.button_negative, negative, DialogInterface.BUTTON_NEGATIVE);
            dialog.setButton(R.id.button_neutral, neutral, DialogInterface.BUTTON_NEUTRAL);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
