/*
 * Settings screen with links to the Q&A and feedback web pages, the about screen and a logout
 * flow. Every row goes through one click listener, which builds a fresh parameter map for the web
 * URLs. Logout first asks for confirmation in a dialog. On confirm it calls the server and, only
 * if that succeeds, clears the cached user, finishes every activity and opens the login screen.
 */
package com.alritia.control.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.LoginBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.control.login.LoginActivity;
import com.alritia.dialog.LogoutDialog;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.qAndA)
    private RelativeLayout qAndARL;
    @FindViewById(id = R.id.qAndAText)
    private TextView qAndATextTV;
    @FindViewById(id = R.id.about)
    private RelativeLayout aboutRL;
    @FindViewById(id = R.id.opinionFeedback)
    private RelativeLayout opinionFeedbackRl;
    @FindViewById(id = R.id.logOut)
    private TextView logOutTV;

    /**
     * Built once in onCreate; its cancel and confirm buttons go to logoutListener.
     */
    private LogoutDialog logoutDialog;

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initView();

        initDialog();
    }

    private void initView() {
        titleTV.setText("设置");
        qAndATextTV.setText("Q&A");
        backIBtn.setOnClickListener(listener);
        aboutRL.setOnClickListener(listener);
        qAndARL.setOnClickListener(listener);
        opinionFeedbackRl.setOnClickListener(listener);
        logOutTV.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new map is built on every click, and only the web rows fill it.
            Map<String, String> parameter = new HashMap<>();
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.opinionFeedback:
                    // The feedback page gets the user's access token; the Q&A page gets only the
                    // H5 version.
                    parameter.put("accessToken", UserCache.getUser().getAccessToken());
                    parameter.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "意见反馈", "添加反馈", HttpUrl.getH5Url("https://api.example/other/feedback.htm", parameter), true);
                    break;
                case R.id.qAndA:
                    parameter.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "Q&A", HttpUrl.getH5Url("https://api.example/other/qa.htm", parameter));
                    break;
                case R.id.about:
                    AboutActivity.startIntent(mActivity);
                    break;
                case R.id.logOut:
                    // Logout does not run here; it starts only from the dialog's confirm button.
                    logoutDialog.show();
                    break;
            }
            parameter.clear();
        }
    };

    private void initDialog() {
        logoutDialog = new LogoutDialog(mActivity, logoutListener);
    }

    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    logoutDialog.dismiss();
                    break;
                case R.id.confirm:
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply.
                    logout();
                    logoutDialog.dismiss();
                    break;
            }
        }
    };

    private void logout() {
        LoginBo.accountLogout(new ResultCallBack() {
            @Override
            public void onSuccess(int status, Result result) {
                // On success the steps run in this order: the user cache is emptied, every
                // activity is finished, and the login screen is started from this activity's
                // context.
                if (result.isSuccess()) {
                    //退出账户信息缓存清空
                    UserCache.clean();
                    //杀掉所有activity
                    ActivityManager.getActivity().finishAll();
                    //跳转到登陆界面
                    LoginActivity.startActivity(mActivity);
                } else {
                    // A failed logout only prints the error; the cache and the open screens stay
                    // as they were.
                    result.printErrorMsg();
                }
            }
        });
    }
}
