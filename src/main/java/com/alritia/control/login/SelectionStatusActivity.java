/*
 * Lets the user pick a registration kind before signing up. Each of the three kind buttons opens
 * RegisterActivity with the matching status constant, which there decides the role and which
 * fields are shown. The membership area opens a WebActivity page. Its URL is built by
 * HttpUrl.getH5Url from a fixed address plus an h5Version parameter read from InitCache. Back
 * simply closes the screen.
 */
package com.alritia.control.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择身份状态进行注册
 */
public class SelectionStatusActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.freeUser)
    private Button freeUserBtn;
    @FindViewById(id = R.id.vipPresentation)
    private RelativeLayout vipPresentationRL;
    @FindViewById(id = R.id.commonUser)
    private Button commonUserBtn;
    @FindViewById(id = R.id.studentUser)
    private Button studentUserBtn;

    /**
     * Needs no extras, because the choices on this screen are fixed.
     */
    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, SelectionStatusActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_status);
        initView();
    }

    private void initView() {
        titleTV.setText("注册");
        backIBtn.setOnClickListener(listener);
        freeUserBtn.setOnClickListener(listener);
        vipPresentationRL.setOnClickListener(listener);
        commonUserBtn.setOnClickListener(listener);
        studentUserBtn.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other id fall through the switch and do nothing.
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
                case R.id.freeUser:
                    RegisterActivity.startIntent(mActivity, RegisterActivity.FREE_USER);
                    break;
                case R.id.vipPresentation:
                    // A fresh map is built on every tap, so the page gets the h5Version cached at
                    // click time.
                    Map<String, String> param = new HashMap<>();
                    param.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "会员体系", HttpUrl.getH5Url("https://api.app.example/other/member_system.htm", param));
                    break;
                case R.id.commonUser:
                    RegisterActivity.startIntent(mActivity, RegisterActivity.COMMON_USER);
                    break;
                case R.id.studentUser:
                    RegisterActivity.startIntent(mActivity, RegisterActivity.STUDENT_USER);
                    break;
            }
        }
    };
}
