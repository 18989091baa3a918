/*
 * Keeps the field holding a formatted phone number by rewriting it after every change. init sets
 * the phone keypad, a length cap of PhoneNumberHelper.MAX_LENGTH and the formatting watcher. On
 * each change the watcher keeps up to MAX_DIGITS digits, asks PhoneNumberHelper for the formatted
 * form and writes it back with the caret at the end. getPhoneText turns the shown text back into
 * plain digits.
 */
package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Phone number field that keeps its text in "xxx xxxx xxxx" form while typing. Anything but
 * digits is dropped, and at most 11 digits are kept.
 */
public class PhoneNumberEditText extends EditText {

    /** Digits in a full number: the formatted length without its separators. */
    private static final int MAX_DIGITS =
            PhoneNumberHelper.MAX_LENGTH - PhoneNumberHelper.SEP_POSITIONS.length;

    public PhoneNumberEditText(Context context) {
        super(context);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Phone pad. Its key listener also filters text set from code and lets the separator
        // through, which a plain number input type would drop.
        setInputType(InputType.TYPE_CLASS_PHONE);
        // The cap applies to the text with its separators, and it cuts longer input before the
        // watcher runs.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PhoneNumberHelper.MAX_LENGTH)});
        // Added here, so it runs before watchers added by users of this view and they already
        // see the formatted text
        addTextChangedListener(new PhoneNumberFormatter());
    }

    /**
     * Returns the number without separators, e.g. "12345678901" for "123 4567 8901".
     */
    public String getPhoneText() {
        return PhoneNumberHelper.toPhone(getText().toString());
    }

    private class PhoneNumberFormatter implements TextWatcher {
        /** Set while this watcher rewrites the text, whose own change events must be skipped. */
        private boolean mSelfChange = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The replace below fires this watcher again; returning here stops that nested call
            // from formatting a second time.
            if (mSelfChange) {
                return;
            }

            StringBuilder digits = new StringBuilder();
            // Skips anything that is not an ASCII digit and stops once MAX_DIGITS are collected,
            // so every later digit is dropped, wherever it was typed.
            for (int i = 0; i < s.length() && digits.length() < MAX_DIGITS; i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
            String formatted = PhoneNumberHelper.getFormattedPhone(digits.toString());

            mSelfChange = true;
            try {
                // Replaces only when the text differs, which avoids an edit that changes nothing;
                // the caret is still moved either way.
                if (!formatted.contentEquals(s)) {
                    s.replace(0, s.length(), formatted);
                }
                // The caret always ends after the last character, even when the user edited in the
                // middle.
                Selection.setSelection(s, s.length());
            } finally {
                // Reset in finally, so an exception from replace cannot leave the watcher skipping
                // every later change.
                mSelfChange = false;
            }
        }
    }
}
