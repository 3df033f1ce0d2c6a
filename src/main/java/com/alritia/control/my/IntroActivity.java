/*
 * Edits the user's profile intro. The trimmed text is sent through MyBo.userUpdateIntro when the
 * "完成" button in the title bar is tapped. On success the activity sets result code 10000 and
 * closes; on failure it prints the server's error and stays open so the user can retry.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseActivity;

public class IntroActivity extends BaseActivity {
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.more)
    private TextView completeTV;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.inputIntro)
    private EditText inputIntroET;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back: {
                    finish();
                    break;
                }
                case R.id.more: {
                    complete();
                    break;
                }
            }
        }
    };

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);

        context.startActivity(intent);
    }

    /**
     * Use this overload to get result code 10000 back in the caller's onActivityResult after a
     * successful save; the Context overload returns nothing.
     */
    public static void startIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, IntroActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        initView();
    }

    private void initView() {
        titleTV.setText("简介");
        completeTV.setText("完成");

        backIBtn.setOnClickListener(listener);
        completeTV.setOnClickListener(listener);

    }

    private void complete() {
        // Trimming makes whitespace-only input count as empty, so it is rejected locally before
        // any request is sent.
        String intro = inputIntroET.getText().toString().trim();

        if (TextUtils.isEmpty(intro)) {
            PrintUtil.toastMakeText("简介不能为空");
        } else {
            MyBo.userUpdateIntro(intro, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int id, Result result) {
                    if(result.isSuccess()){
                        // The caller compares against this code; the activity puts no data in the
                        // result Intent.
                        setResult(10000);

                        finish();
                    }else{
                        result.printErrorMsg();
                    }
                }
            });
        }
    }
}
