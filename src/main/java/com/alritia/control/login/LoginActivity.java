/*
 * Sign-in screen: it checks the entered mobile number and password, then sends them to the login
 * service together with the value stored under client_id. On success it caches the returned User,
 * opens the main screen and closes itself. The same click listener opens the password-reset
 * screen, or the register screen with argument 1. Pressing back twice within two seconds finishes
 * every tracked activity and ends the process.
 */
package com.alritia.control.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.bo.LoginBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.WaitDialog;
import com.alritia.entity.User;
import com.alritia.utils.Validate;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    @FindViewById(id = R.id.inputMobile)
    private EditText inputMobileET;
    @FindViewById(id = R.id.inputPassword)
    private EditText inputPasswordET;

    @FindViewById(id = R.id.login)
    private TextView loginTV;
    @FindViewById(id = R.id.forget)
    private TextView forgetTV;
    @FindViewById(id = R.id.register)
    private TextView registerTV;

    private WaitDialog mWaitDialog;
    /**
     * True only during the two seconds after a first back press; onKeyDown reads it to decide
     * whether the next press exits.
     */
    private boolean isExit = false;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initDialog();
    }

    /**
     * 连击两次按钮 实现退出全部
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 ignores auto-repeat events from a held key, so holding back
        // cannot count as the second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isExit) {
                ActivityManager.getActivity().finishAll();
                System.exit(0);
            } else {
                isExit = true;
                PrintUtil.toastMakeText("再按一次,退出应用");
                // The delayed reset clears the flag, so a press after 2000 ms is treated as a new
                // first press and shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            // Consuming the event stops the default back handling from just closing this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * UI初始化
     */
    private void initView() {
        loginTV.setOnClickListener(listener);
        forgetTV.setOnClickListener(listener);
        registerTV.setOnClickListener(listener);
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
                case R.id.login:
                    userLogin();
                    break;
                case R.id.forget:
                    ForgetPasswordActivity.startIntent(mActivity);
                    break;
                case R.id.register:
                    RegisterActivity.startIntent(mActivity, 1);
                    break;
            }
        }
    };

    /**
     * 用户登录
     */
    private void userLogin() {
        String mobile = inputMobileET.getText().toString().trim();
        String password = inputPasswordET.getText().toString().trim();

        // A true result from either Validate check stops the login before the wait dialog appears.
        if (Validate.getInstance().isMobileFormat(mobile)) {
            return;
        }

        if (Validate.getInstance().isPassword(password)) {
            return;
        }

        mWaitDialog.show();

        // The value read from Storage under client_id is sent as the third argument alongside the
        // credentials.
        LoginBo.accountLogin(mobile, password, Storage.getStringValue(mActivity, "client_id"), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int status, Result result) {
                if (result.isSuccess()) {
                    // The parsed user replaces the cached one before MainActivity starts, so the
                    // next screen finds it in UserCache.
                    UserCache.putUser(result.getObj(User.class));

                    MainActivity.startIntent(mActivity);

                    finish();
                } else {
                    result.printErrorMsg();
                }

                // Dismissed after either branch, so the dialog closes on both success and error.
                mWaitDialog.dismiss();
            }
        });


    }
}
