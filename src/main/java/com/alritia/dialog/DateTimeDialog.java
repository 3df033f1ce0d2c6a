/*
 * Bottom dialog for picking a start and an end date with one calendar picker. Two radio buttons
 * choose which end the next picked day fills, and each pick is written to that button's text and
 * field. After a start date is picked the end button is checked automatically, and after an end
 * date the group is cleared. The caller's listener handles cancel and confirm and reads the result
 * through getStartDate and getOverDate.
 */
package com.alritia.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

import java.util.Calendar;

/**
 * 选择起止日期对话框
 */
public class DateTimeDialog extends GeekDialog {

    @FindViewById(id = R.id.startDate)
    private RadioButton startDateRBtn;

    @FindViewById(id = R.id.overDate)
    private RadioButton overDateRBtn;

    @FindViewById(id = R.id.dateTime)
    private DatePicker dateTimeDP;

    @FindViewById(id = R.id.dateGroup)
    private RadioGroup dateRG;

    @FindViewById(id = R.id.cancel)
    private TextView cancelTV;

    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;

    private String startDate;
    private String overDate;

    public DateTimeDialog(GeekActivity activity, View.OnClickListener listener) {
        super(activity);
        setContentView(R.layout.dialog_date_time, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.BOTTOM);

        cancelTV.setOnClickListener(listener);
        confirmTV.setOnClickListener(listener);

        dateTimeDP.setMode(DPMode.SINGLE);
        dateTimeDP.setOnDatePickedListener(onDatePickedListener);

        init();
    }

    private DatePicker.OnDatePickedListener onDatePickedListener = new DatePicker.OnDatePickedListener() {
        @Override
        public void onDatePicked(String date) {
            // The picker's string is split on hyphens and the month and day are padded to two
            // digits, e.g. 2024-3-7 becomes 2024-03-07.
            String[] dateSplit = date.split("-");
            if (dateSplit[1].length() < 2) {
                dateSplit[1] = "0" + dateSplit[1];
            }
            if (dateSplit[2].length() < 2) {
                dateSplit[2] = "0" + dateSplit[2];
            }
            date = dateSplit[0] + "-" + dateSplit[1] + "-" + dateSplit[2];
            if (startDateRBtn.isChecked()) {
                startDate = date;
                startDateRBtn.setText(startDate);
                overDateRBtn.setChecked(true);
            } else if (overDateRBtn.isChecked()) {
                overDate = date;
                overDateRBtn.setText(overDate);
                // With no button checked, further picks change nothing until the user checks one
                // again.
                dateRG.clearCheck();
            }
        }
    };

    @Override
    public void show() {
        super.show();
        // Every show resets both dates to today, so values from an earlier opening are not kept.
        init();
    }

    private void init() {
        Calendar date = Calendar.getInstance();
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        startDate = date.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
        overDate = date.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
        // Checks the group's second child by position, before the date texts are filled in.
        dateRG.check(dateRG.getChildAt(1).getId());
        startDateRBtn.setText(startDate);
        overDateRBtn.setText(overDate);
        // setDate takes the one-based month computed above.
        dateTimeDP.setDate(date.get(Calendar.YEAR), month);
    }

    public String getStartDate() {
        return startDate;
    }

    public String getOverDate() {
        return overDate;
    }

}
