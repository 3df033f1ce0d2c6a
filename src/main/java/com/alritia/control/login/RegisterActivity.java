/*
 * Collects a phone number, SMS check code, password and, for the student kind, school, faculty and
 * grade, then sends a sign-up request. The status passed to startIntent sets the role string and
 * which fields are shown. The same userStatus later decides whether school details are required.
 * Asking for a code disables the code button until a countdown ends, and the wait grows with each
 * successful send. A successful sign-up caches the returned user, closes the activity stack and
 * opens PerfectionInfoActivity with the chosen role.
 */
package com.alritia.control.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.LoginBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.entity.User;
import com.alritia.utils.Validate;

/**
 * 状态确定后注册账号
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Intent extra key read in getIntentData; its value is compared against the three status
     * constants below.
     */
    public static final String USER_STATUS = "userStatus";
    /**
     * Status codes that initView maps to the role strings ordinary, student and free.
     */
    public static final int COMMON_USER = 1, STUDENT_USER = 2, FREE_USER = 3;

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.inputMobile)
    private EditText inputMobileET;
    @FindViewById(id = R.id.inputCode)
    private EditText inputCodeET;
    @FindViewById(id = R.id.getCode)
    private Button getCodeBtn;
    @FindViewById(id = R.id.inputPassword)
    private EditText inputPasswordET;
    @FindViewById(id = R.id.school)
    private TextView schoolTV;
    @FindViewById(id = R.id.faculty)
    private TextView facultyTV;
    @FindViewById(id = R.id.inputSchool)
    private EditText inputSchoolET;
    @FindViewById(id = R.id.inputFaculty)
    private EditText inputFacultyET;
    @FindViewById(id = R.id.grade)
    private TextView gradeTV;
    @FindViewById(id = R.id.inputGrade)
    private EditText inputGradeET;
    @FindViewById(id = R.id.agreement)
    private CheckBox agreementCB;
    @FindViewById(id = R.id.userProtocol)
    private TextView userProtocolTV;
    @FindViewById(id = R.id.confirm)
    private Button confirmBtn;
    @FindViewById(id = R.id.register_scroll)
    private ScrollView mRegisterScroll;

    /**
     * Set once from the intent and checked again in confirmData to require school details.
     */
    private int userStatus;
    /**
     * Sent with the sign-up request and passed on to PerfectionInfoActivity; it stays null if
     * userStatus matches none of the constants.
     */
    private String role;

    /**
     * Counts successful code sends, capped at 3, and sets the countdown length.
     */
    private int getCodeNum = 0;

    /**
     * Holds only the most recently started countdown so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    public static void startIntent(Context context, int userStatus) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(USER_STATUS, userStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void getIntentData() {
        // A missing extra falls back to FREE_USER.
        userStatus = getIntent().getIntExtra(USER_STATUS, FREE_USER);
    }

    private void initView() {
        backIBtn.setOnClickListener(listener);
        getCodeBtn.setOnClickListener(listener);
        userProtocolTV.setOnClickListener(listener);
        confirmBtn.setOnClickListener(listener);
        mRegisterScroll.setOnTouchListener(registerTouchListener);
        // An unknown status hits the default branch, leaving role null and the non-student layout.
        switch (userStatus) {
            case COMMON_USER:
                initCommonUser();
                break;
            case STUDENT_USER:
                initStudentUser();
                break;
            case FREE_USER:
                initFreeUser();
                break;
            default:
                break;
        }
    }

    private void initCommonUser() {
        role = "ordinary";
    }

    private void initStudentUser() {
        role = "student";
        // Student sign-up swaps the school, faculty and grade labels for editable fields;
        // INVISIBLE keeps the labels' space, so the layout does not shift.
        schoolTV.setVisibility(View.INVISIBLE);
        inputSchoolET.setVisibility(View.VISIBLE);
        facultyTV.setVisibility(View.INVISIBLE);
        inputFacultyET.setVisibility(View.VISIBLE);
        gradeTV.setVisibility(View.INVISIBLE);
        inputGradeET.setVisibility(View.VISIBLE);
    }

    private void initFreeUser() {
        role = "free";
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
                case R.id.userProtocol:
                    WebActivity.startIntent(mActivity, "用户协议", "file:///android_asset/agreement.html");
                    break;
                case R.id.confirm:
                    confirmData();
                    break;
                default:
                    break;
            }
        }
    };

    private void getCode() {
        // The button is disabled before validating, so repeated taps cannot send several requests
        // while one is pending. Every failure path turns it back on, while success leaves it off
        // until the countdown's onFinish.
        getCodeBtn.setClickable(false);
        String mobile = inputMobileET.getText().toString().trim();
        // The send goes ahead only when isMobileFormat returns false; a true result re-enables the
        // button and stops here.
        if (Validate.getInstance().isMobileFormat(mobile)) {
            getCodeBtn.setClickable(true);
            return;
        }
        // "signup" is passed to the send-code request as the code's purpose.
        AlriTiaBo.checkcodeSend(mobile, "signup", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int id, Result result) {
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

    private void countDown() {
        // The cap stops the wait from growing past two minutes.
        if (getCodeNum < 3) {
            getCodeNum++;
        }
        // The length is 30 × (count + 1) seconds: 60 s after the first send, 90 s after the
        // second, and 120 s for the third and later. Ticks arrive once per second.
        countDownTimer = new CountDownTimer(30 * (getCodeNum + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left; for example, 59999 ms becomes 59.
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                getCodeBtn.setClickable(true);
                getCodeBtn.setText("获取");
            }
        };
        countDownTimer.start();
    }

    private void confirmData() {
        String mobile = inputMobileET.getText().toString().trim();
        String checkCode = inputCodeET.getText().toString().trim();
        String password = inputPasswordET.getText().toString().trim();
        String school = inputSchoolET.getText().toString().trim();
        String faculty = inputFacultyET.getText().toString().trim();
        String grade = inputGradeET.getText().toString().trim();
        // Checks run in the order mobile, code, password, school details, agreement. The first one
        // that fails returns without a request, and for each validator call a true result means
        // stop.
        if (Validate.getInstance().isMobileFormat(mobile)) {
            return;
        }
        if (Validate.getInstance().isCheckCode(checkCode)) {
            return;
        }
        if (Validate.getInstance().isPassword(password)) {
            return;
        }
        // School details are required only for the student status; the fields were trimmed, so
        // spaces alone count as empty.
        if (userStatus == STUDENT_USER && (TextUtils.isEmpty(school) || TextUtils.isEmpty(faculty) || TextUtils.isEmpty(grade))) {
            PrintUtil.toastMakeText("请完善学校信息");
            return;
        }
        if (!agreementCB.isChecked()) {
            PrintUtil.toastMakeText("您尚未同意用户协议");
            return;
        }
        // Non-student sign-ups still send whatever the hidden school, faculty and grade fields
        // hold; client_id is read from local Storage.
        LoginBo.accountRegister(mobile, checkCode, password, null, role, school, faculty, grade, Storage.getStringValue(mActivity, "client_id"), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int id, Result result) {
                if (result.isSuccess()) {
                    // The user is cached before finishAll, then the next screen is started with
                    // mActivity as context and the same role.
                    UserCache.putUser(result.getObj(User.class));
                    ActivityManager.getActivity().finishAll();
                    PerfectionInfoActivity.startActivity(mActivity, role);
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private View.OnTouchListener registerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {   //把操作放在用户点击的时候
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                }
            }
            // Returning false leaves the touch unconsumed, so the ScrollView still scrolls after
            // the keyboard is hidden.
            return false;
        }
    };
}
