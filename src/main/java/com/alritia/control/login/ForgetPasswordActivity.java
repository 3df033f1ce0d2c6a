/*
 * Lets a user reset a forgotten password in two server steps. The first step requests a
 * verification code for a mobile number. The second submits the number, the code and the new
 * password. One listener routes the back, get-code and confirm clicks. After a code is sent, a
 * countdown keeps the get-code button disabled, and each later send lengthens the wait. The timer
 * is kept in a field so onDestroy can cancel it, and a successful reset shows a toast and closes
 * the screen.
 */
package com.alritia.control.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.WaitDialog;
import com.alritia.utils.Validate;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;

    @FindViewById(id = R.id.inputMobile)
    private EditText inputMobileET;
    @FindViewById(id = R.id.getCode)
    private Button getCodeBtn;
    @FindViewById(id = R.id.inputCode)
    private EditText inputCodeET;
    @FindViewById(id = R.id.inputPassword)
    private EditText inputPasswordET;
    @FindViewById(id = R.id.confirm)
    private Button confirmBtn;

    private WaitDialog mWaitDialog;
    /**
     * Counts successful code sends for the life of the activity, capped at 3; countDown uses it to
     * scale how long the button stays locked.
     */
    private int getCodeNum = 0;

    /**
     * Holds only the most recent timer; onDestroy cancels it so onTick and onFinish stop touching
     * the button once the screen is gone.
     */
    private CountDownTimer mCountDownTimer;

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initView();
        initDialog();
    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * UI初始化
     */
    private void initView() {
        titleTV.setText("忘记密码");

        backIBtn.setOnClickListener(listener);
        getCodeBtn.setOnClickListener(listener);
        confirmBtn.setOnClickListener(listener);
    }

    /**
     * 加载dialog初始化
     */
    private void initDialog() {
        mWaitDialog = new WaitDialog(mActivity);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.getCode:
                    getCode();
                    break;
                case R.id.confirm:
                    confirmModification();
                    break;
            }
        }
    };

    /**
     * 获取用户验证码
     */
    private void getCode() {

        // Disabled before validation so repeated taps cannot queue several send requests; every
        // path that does not start a countdown re-enables it, as the early return and the failure
        // branch do.
        getCodeBtn.setClickable(false);

        String mobile = inputMobileET.getText().toString().trim();

        // A true result from the Validate check aborts the request and restores the button.
        if (Validate.getInstance().isMobileFormat(mobile)) {
            getCodeBtn.setClickable(true);
            return;
        }

        // Asks for a code tagged fetchPwd; on success the button stays disabled because only the
        // countdown's onFinish re-enables it.
        AlriTiaBo.checkcodeSend(mobile, "fetchPwd", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int status, Result result) {
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("发送成功");

                    countDown();
                } else {
                    result.printErrorMsg();

                    getCodeBtn.setClickable(true);
                }
            }
        });
    }

    /**
     * 按钮倒计时
     */
    private void countDown() {
        // The counter stops at 3, so the lock-out is 30*(n+1) seconds: 60 after the first send, 90
        // after the second, and 120 for the third and every later one.
        if (getCodeNum < 3) {
            getCodeNum++;
        }

        mCountDownTimer = new CountDownTimer(30 * (getCodeNum + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59500 ms remaining shows as 59秒.
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                getCodeBtn.setClickable(true);
                getCodeBtn.setText("获取");
            }
        }.start();
    }

    /**
     * 确认修改
     */
    private void confirmModification() {
        String mobile = inputMobileET.getText().toString().trim();
        String code = inputCodeET.getText().toString().trim();
        String password = inputPasswordET.getText().toString().trim();

        // Each Validate check that returns true stops submission before the wait dialog is shown,
        // so an early return never leaves a dialog open.
        if (Validate.getInstance().isMobileFormat(mobile)) {
            return;
        }

        if (Validate.getInstance().isCheckCode(code)) {
            return;
        }

        if (Validate.getInstance().isPassword(password)) {
            return;
        }

        mWaitDialog.show();

        MyBo.accountFindPwd(mobile, code, password, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int status, Result result) {
                // Dismissed before the branch so the dialog closes on both success and server
                // error.
                mWaitDialog.dismiss();

                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("修改成功");

                    finish();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }
}
