/*
 * Collects a name and mobile number for an offline booking and submits them with the id given at
 * launch. Callers start it for a result, and the id is always stored as a string extra, so the int
 * overload converts it first. A successful booking, or either of two specific return codes, shows
 * a hint dialog and sets the result code to REFRESH so the caller can refresh. Other failures only
 * print the error.
 */
package com.alritia.control.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.LiveBo;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.utils.Validate;

/**
 * 线下预约页面
 *
 */

public class AppointmentActivity extends BaseActivity {

    /**
     * Used as the request code in startActivityForResult, not as a result code.
     */
    private static final int ERROR = 0;
    /**
     * Result code for the three handled outcomes; its value 1 equals Activity.RESULT_FIRST_USER. A
     * screen closed without setResult reports RESULT_CANCELED, which is 0.
     */
    private static final int REFRESH = 1;
    private static final String ID = "id";

    @FindViewById(id = R.id.back)
    private ImageButton mBack;
    @FindViewById(id = R.id.title)
    private TextView mTitle;
    @FindViewById(id = R.id.input_name)
    private EditText mInputName;
    @FindViewById(id = R.id.input_mobile)
    private EditText mInputMobile;
    @FindViewById(id = R.id.confirm)
    private Button mConfirm;

    /**
     * Converts the int id, so both overloads put the same string extra, e.g. 42 becomes "42".
     */
    public static void startActivityForResult(Activity activity, int id) {
        startActivityForResult(activity, String.valueOf(id));
    }

    public static void startActivityForResult(Activity activity, String id) {
        Intent intent = new Intent(activity, AppointmentActivity.class);
        intent.putExtra(ID, id);
        activity.startActivityForResult(intent, ERROR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        init();
    }

    private void init() {
        mBack.setOnClickListener(clickListener);
        mTitle.setText("补充预约信息");
        mConfirm.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.confirm:
                    confirm();
                    break;
            }
        }
    };

    private void confirm() {
        String name = mInputName.getText().toString().trim();
        // The name is trimmed, so a name of only spaces is rejected.
        if (TextUtils.isEmpty(name)) {
            PrintUtil.toastMakeText("请输入真实姓名");
            return;
        }

        String mobile = mInputMobile.getText().toString();
        // As in registration, a true result from isMobileFormat stops the submit.
        if (Validate.getInstance().isMobileFormat(mobile)) {
            return;
        }

        LiveBo.liveBookingSubmit(getIntent().getStringExtra(ID), name, mobile, new ResultCallBack() {
            @Override
            public void onSuccess(int id, Result result) {
                if (result.isSuccess()) {
                    new HintDialog(mActivity, "温馨提示", "您已预约成功，请准时到达直播现场参加讲座哦。", "我知道了", null).showDialog();
                    // setResult does not close the screen; the caller receives REFRESH once the
                    // user leaves.
                    setResult(REFRESH);
                } else if (result.getRetCode().equals("40016")) {
                    new HintDialog(mActivity, "温馨提示", "很抱歉，现场座位已预约完。你现在在候补席位，有最新消息会通知您。", "我知道了", null).showDialog();
                    setResult(REFRESH);
                } else if (result.getRetCode().equals("40017")) {
                    new HintDialog(mActivity, "温馨提示", "很抱歉，现场座位已预约完，下次请早一点预约哦", "我知道了", null).showDialog();
                    setResult(REFRESH);
                } else {
                    // Any other return code leaves the result unset, so the caller sees
                    // RESULT_CANCELED.
                    result.printErrorMsg();
                }
            }
        });
    }
}
