/*
 * Stand-in for DatePicker (cn.aigestudio.datepicker.views), a date picker library that is not
 * served by any registry: shows one month, a "yyyy-MM" title over a week header and rows of day
 * cells built in code, and in SINGLE mode reports a tapped day as "year-month-day" without zero
 * padding, e.g. "2017-5-3".
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends LinearLayout {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private DPMode mMode;
    private OnDatePickedListener mOnDatePickedListener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMode(DPMode mode) {
        mMode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        mOnDatePickedListener = onDatePickedListener;
    }

    /**
     * Shows the given month, month counted from 1.
     */
    public void setDate(final int year, final int month) {
        removeAllViews();

        TextView title = newCell(String.format(Locale.US, "%d-%02d", year, month));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout header = newRow();
        for (String weekDay : WEEK_DAYS) {
            header.addView(newCell(weekDay), newCellParams());
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        LinearLayout row = null;
        for (int cell = 0; cell < blanks + days; cell++) {
            if (cell % WEEK_DAYS.length == 0) {
                row = newRow();
            }
            if (cell < blanks) {
                row.addView(newCell(""), newCellParams());
                continue;
            }
            final int day = cell - blanks + 1;
            TextView dayView = newCell(String.valueOf(day));
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMode == DPMode.SINGLE && mOnDatePickedListener != null) {
                        mOnDatePickedListener.onDatePicked(year + "-" + month + "-" + day);
                    }
                }
            });
            row.addView(dayView, newCellParams());
        }
        // Pads the last week so its cells keep the width of the others.
        while (row != null && row.getChildCount() < WEEK_DAYS.length) {
            row.addView(newCell(""), newCellParams());
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, padding, 0, padding);
        cell.setText(text);
        return cell;
    }

    private LayoutParams newCellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }
}
