/*
 * Lets the user pick a birthday on three wheels, starting from the saved birthday or today, and
 * returns it as text. Wheel positions map to dates by offsets: the year index counts from 1900,
 * the month index equals Calendar's zero-based month, and the day index is the day minus one.
 * Changing the year or month rebuilds the day wheel to that month's length. Confirming formats the
 * three positions back into a date string.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.BaseApplication;
import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.widget.OnWheelChangedListener;
import com.lorvirel.wu.chongyin.widget.WheelAdapter;
import com.lorvirel.wu.chongyin.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Birthday picker with year, month and day wheels. Confirming returns result code 105 with the
 * date under "birthday" as yyyy-MM-dd.
 */
public class BirthdaySetActivity extends Activity {

    /**
     * A custom result code, not RESULT_OK, so the caller must compare with 105. Leaving through
     * the back button sets no result, so the caller gets RESULT_CANCELED.
     */
    private static final int RESULT_BIRTHDAY = 105;
    private static final String EXTRA_BIRTHDAY = "birthday";

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Year index 0 on the wheel is this year.
     */
    private static final int MIN_YEAR = 1900;

    private WheelView mYearView;// 年
    private WheelView mMonthView;// 月
    private WheelView mDayView;// 日

    private ImageView mBackView;// 返回
    private TextView mTitleView;// 标题
    private TextView mRightView;// 确定

    /**
     * Last year on the year wheel, set once in initView.
     */
    private int mMaxYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_birthday_set);
        initView();
    }

    private void initView() {
        mYearView = (WheelView) findViewById(R.id.birthday_set_year);
        mMonthView = (WheelView) findViewById(R.id.birthday_set_month);
        mDayView = (WheelView) findViewById(R.id.birthday_set_day);
        mBackView = (ImageView) findViewById(R.id.back_button);
        mTitleView = (TextView) findViewById(R.id.title_text);
        mRightView = (TextView) findViewById(R.id.right_text);

        mTitleView.setText(R.string.birthday_set_tips);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setText(R.string.done);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_BIRTHDAY, new Intent().putExtra(EXTRA_BIRTHDAY, getSelectedDate()));
                finish();
            }
        });

        Calendar start = getStartDate();
        // Kept at least 1900, so the year wheel has one item even if the clock reads an earlier
        // year.
        mMaxYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), MIN_YEAR);

        mYearView.setAdapter(new NumericWheelAdapter(MIN_YEAR, mMaxYear, null));
        mYearView.setVisibleItems(5);
        // The index is the year minus 1900, so 1990 sits at index 90; getStartDate keeps the year
        // inside the wheel's range.
        mYearView.setCurrentItem(start.get(Calendar.YEAR) - MIN_YEAR);

        mMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        mMonthView.setVisibleItems(5);
        // Calendar months run 0 to 11, so the month is used as the index unchanged, while the
        // adapter shows 01 to 12.
        mMonthView.setCurrentItem(start.get(Calendar.MONTH));

        mDayView.setVisibleItems(5);
        // Fills the day wheel before its position is set, since it has no adapter before this
        // call.
        updateDays();
        // Day 15 of the month becomes index 14.
        mDayView.setCurrentItem(start.get(Calendar.DAY_OF_MONTH) - 1);

        // Listeners go on last, so setting the start date above does not rebuild the days twice
        OnWheelChangedListener dateListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        mYearView.addChangingListener(dateListener);
        mMonthView.addChangingListener(dateListener);
    }

    /**
     * The saved birthday when it is a valid yyyy-MM-dd between 1900 and today's year, otherwise
     * today.
     */
    private Calendar getStartDate() {
        Calendar today = Calendar.getInstance();
        // A missing application object counts as no saved birthday.
        String birthday = BaseApplication.gContext == null ? null : BaseApplication.gContext.userBirthday;
        if (TextUtils.isEmpty(birthday)) {
            return today;
        }

        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        // Strict parsing rejects impossible days such as a 30th of February instead of rolling
        // them into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday.trim());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // The upper bound keeps the index inside the year wheel; any later year falls back to
            // today.
            if (year >= MIN_YEAR && year <= today.get(Calendar.YEAR)) {
                return calendar;
            }
        } catch (ParseException e) {
            // 格式不对时从今天开始
        }
        return today;
    }

    /**
     * Fits the day wheel to the days of the chosen month, e.g. 29 for February 2000. The wheel
     * clamps the chosen day, so 31 becomes the month's last day.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Clearing leaves only the year, month and day set below, so no field of the current time
        // takes part.
        calendar.clear();
        // Year index 100 with month index 1 gives February 2000, whose actual maximum is 29.
        calendar.set(MIN_YEAR + mYearView.getCurrentItem(), mMonthView.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        WheelAdapter adapter = mDayView.getAdapter();
        // Rebuilds only when the length changes, so moving between months of equal length keeps
        // the current adapter.
        if (adapter == null || adapter.getItemsCount() != days) {
            mDayView.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
        }
    }

    private String getSelectedDate() {
        // Converts positions back: year index 100, month index 1 and day index 28 give
        // "2000-02-29".
        return String.format(Locale.US, "%04d-%02d-%02d",
                MIN_YEAR + mYearView.getCurrentItem(),
                mMonthView.getCurrentItem() + 1,
                mDayView.getCurrentItem() + 1);
    }

    /**
     * Items minValue..maxValue, shown through format (e.g. "%02d") when one is given.
     */
    private static class NumericWheelAdapter implements WheelAdapter {
        private final int mMinValue;
        private final int mMaxValue;
        private final String mFormat;

        NumericWheelAdapter(int minValue, int maxValue, String format) {
            mMinValue = minValue;
            mMaxValue = maxValue;
            mFormat = format;
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive, so 1 to 12 gives 12 items.
            return mMaxValue - mMinValue + 1;
        }

        @Override
        public String getItem(int index) {
            if (index < 0 || index >= getItemsCount()) {
                // Positions outside the range yield null instead of throwing.
                return null;
            }
            int value = mMinValue + index;
            return mFormat == null ? Integer.toString(value) : String.format(Locale.US, mFormat, value);
        }

        @Override
        public int getMaximumLength() {
            // Compares the first and last labels, so a year range gives 4 and "%02d" days give 2.
            // It needs at least one item, which every range built here has.
            int maxLength = getItem(getItemsCount() - 1).length();
            return Math.max(maxLength, getItem(0).length());
        }
    }
}
