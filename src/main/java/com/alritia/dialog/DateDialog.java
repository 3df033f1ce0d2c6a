/*
 * Bottom dialog with year, month and day wheels that reports the chosen date through
 * DateConfirmListener. The constructor lays out the view and calls init, which starts all wheels
 * at today and ties the day wheel's upper bound to the chosen year and month. Confirm pads the
 * values to two digits and passes both the joined date and its parts to the listener, then
 * dismisses.
 */
package com.alritia.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 选择日期对话框
 */
public class DateDialog extends GeekDialog {

    @FindViewById(id = R.id.title)
    private TextView titleTV;

    @FindViewById(id = R.id.np_year)
    private NumberPicker mYearPicker;

    @FindViewById(id = R.id.np_month)
    private NumberPicker mMonthPicker;

    @FindViewById(id = R.id.np_day)
    private NumberPicker mDayPicker;

    @FindViewById(id = R.id.cancel)
    private TextView cancelTV;

    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;

    private DateConfirmListener dateConfirmListener;

    private int year, month, day;

    public DateDialog(GeekActivity activity, String title) {
        super(activity);
        // Layout and setup happen in the constructor rather than in onCreate, and the annotated
        // views are used right away, so the wheels are ready before the first show.
        setContentView(R.layout.dialog_date, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.BOTTOM);
        titleTV.setText(title);
        init();
    }

    @SuppressWarnings("WrongConstant")
    private void init() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the month wheel below is set to month + 1.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

        // The year wheel runs from 0 with no practical upper limit; its formatter pads only
        // single-digit years, so 2024 shows unchanged.
        mYearPicker.setMaxValue(Integer.MAX_VALUE);
        mYearPicker.setMinValue(0);
        mYearPicker.setValue(year);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the year or month recomputes the day limit, e.g. moving to February
                // 2023 caps the day wheel at 28.
                setDayMaxValue();
            }
        });
        mYearPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tmpStr = String.valueOf(value);
                if (value < 10) {
                    tmpStr = "0" + tmpStr;
                }
                return tmpStr;
            }
        });

        mMonthPicker.setMaxValue(12);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setValue(month + 1);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setDayMaxValue();
            }
        });
        mMonthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tmpStr = String.valueOf(value);
                if (value < 10) {
                    tmpStr = "0" + tmpStr;
                }
                return tmpStr;
            }
        });

        mDayPicker.setMinValue(1);
        // The first limit comes from the current month, which matches the year and month the
        // wheels start on.
        mDayPicker.setMaxValue(getCurrentMonthDay());
        mDayPicker.setValue(day);
        mDayPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tmpStr = String.valueOf(value);
                if (value < 10) {
                    tmpStr = "0" + tmpStr;
                }
                return tmpStr;
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String y = format(mYearPicker.getValue());
                String m = format(mMonthPicker.getValue());
                String d = format(mDayPicker.getValue());
                // The joined date uses the raw year but the padded month and day, e.g. 2024, 3, 7
                // gives 2024-03-07 with y 2024, m 03 and d 07. A listener must be set before
                // confirm is tapped.
                String date = mYearPicker.getValue() + "-" + m + "-" + d;
                dateConfirmListener.confirm(date, y, m, d);
                dismiss();
            }
        });
    }

    /**
     * Pads values below 10 with one leading zero: 7 becomes 07, while 12 stays 12.
     */
    public String format(int n) {
        String s = String.valueOf(n);
        if (n < 10) s = "0" + s;
        return s;
    }

    public void setDateConfirmListener(DateConfirmListener dateConfirmListener, int month, int day) {
        this.dateConfirmListener = dateConfirmListener;
        this.month = month;
        this.day = day;
    }

    /**
     * Besides storing the listener, this resets the month and day fields to today through
     * setDefaultDate.
     */
    public void setDateConfirmListener(DateConfirmListener dateConfirmListener) {
        this.dateConfirmListener = dateConfirmListener;
        setDefaultDate();
    }

    public interface DateConfirmListener {
        void confirm(String date, String year, String month, String day);
    }

    /**
     * Stores today's month in one-based form, e.g. March is read as 2 and becomes 3, together with
     * today's day of the month.
     */
    private void setDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DATE);
        month++;
    }

    private void setDayMaxValue() {
        int y = mYearPicker.getValue();
        int m = mMonthPicker.getValue();
        mDayPicker.setMaxValue(getDaysByYearMonth(y, m));
    }

    /**
     * 获取当月天数
     */
    public static int getCurrentMonthDay() {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        // roll changes only the day field and wraps within the month, so rolling day 1 back by one
        // lands on the last day, e.g. 30 in April.
        a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        return a.get(Calendar.DATE);
    }

    /**
     * 根据年 月 获取对应的月份 天数
     */
    public static int getDaysByYearMonth(int year, int month) {
        // The month is one-based here and shifted to Calendar's zero-based index; the same roll
        // step then gives the month length, e.g. year 2024, month 2 yields 29.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        return a.get(Calendar.DATE);
    }

}
