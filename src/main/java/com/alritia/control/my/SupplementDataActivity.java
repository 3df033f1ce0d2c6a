/*
 * Lets the signed-in user fill in extra profile details and sends them to the server. initView
 * shows one of two field groups, chosen by the cached user's role, and pre-fills it from the
 * cached user. initDialog builds the birthday picker and two wheel pickers, which the common
 * group's rows open. The pickers only write the chosen text into the row labels, and confirm reads
 * those labels and the text boxes back, so the request carries what is on screen. After a
 * successful reply the activity hands result code 10000 to its caller and closes.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.DateDialog;
import com.alritia.dialog.WheelDialog;
import com.alritia.entity.User;

import java.util.ArrayList;
import java.util.List;

public class SupplementDataActivity extends BaseActivity {
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.more)
    private TextView completeTV;
    @FindViewById(id = R.id.commonUserLayout)
    private LinearLayout commonUserLL;
    @FindViewById(id = R.id.studentUserLayout)
    private LinearLayout studentUserLL;
    @FindViewById(id = R.id.marriageLayout)
    private RelativeLayout marriageRl;
    @FindViewById(id = R.id.marriage)
    private TextView marriageTV;
    @FindViewById(id = R.id.birthdayLayout)
    private RelativeLayout birthdayRL;
    @FindViewById(id = R.id.birthday)
    private TextView birthdayTV;
    @FindViewById(id = R.id.incomeLayout)
    private RelativeLayout incomeRL;
    @FindViewById(id = R.id.income)
    private TextView incomeTV;
    @FindViewById(id = R.id.workAddress)
    private EditText inputWorkAddressET;
    @FindViewById(id = R.id.homeAddress)
    private EditText inputHomeAddressET;
    @FindViewById(id = R.id.job)
    private EditText inputJobET;
    @FindViewById(id = R.id.inputSchool)
    private EditText inputSchoolET;
    @FindViewById(id = R.id.inputMajor)
    private EditText inputMajorET;
    @FindViewById(id = R.id.inputClassName)
    private EditText inputClassNameET;

    /**
     * Created in initDialog. The listeners read these fields only when a row is tapped, which can
     * only happen after onCreate has run both init steps.
     */
    private DateDialog birthdayDialog;
    private WheelDialog marriageWheelDialog;
    private WheelDialog incomeWheelDialog;

    /**
     * The caller gets onActivityResult with this request code. The result code is 10000 after a
     * successful submit, or the platform's cancel code on back, because setResult is not called
     * then.
     */
    public static void startIntent(Activity activity, int code) {
        Intent intent = new Intent(activity, SupplementDataActivity.class);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplement_data);
        // initView can safely run before initDialog, because the row listeners it attaches read
        // the dialog fields only at click time.
        initView();
        initDialog();
    }

    /*
    初始化View
     */
    private void initView() {
        User user = UserCache.getUser();
        titleTV.setText("补充资料");
        completeTV.setText("完成");
        backIBtn.setOnClickListener(listener);
        completeTV.setOnClickListener(listener);
        // Only the literal role "student" selects the student group, and any other role gets the
        // common group. confirm makes the same test to decide which fields it reads.
        if (user.getRole().equals("student")) {
            studentUserLL.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty is true for null or "", so an empty cached value leaves the
            // layout's own text in place.
            if (!TextUtils.isEmpty(user.getSchool())) inputSchoolET.setText(user.getSchool());
            if (!TextUtils.isEmpty(user.getMajor())) inputMajorET.setText(user.getMajor());
            if (!TextUtils.isEmpty(user.getClassName())) inputClassNameET.setText(user.getClassName());
        } else {
            commonUserLL.setVisibility(View.VISIBLE);
            // Only the common group has picker rows, so only these rows get the click listener.
            marriageRl.setOnClickListener(listener);
            birthdayRL.setOnClickListener(listener);
            incomeRL.setOnClickListener(listener);
            if (!TextUtils.isEmpty(user.getMarriage())) marriageTV.setText(user.getMarriage());
            if (!TextUtils.isEmpty(user.getBirth())) birthdayTV.setText(user.getBirth());
            if (!TextUtils.isEmpty(user.getHomeAddress())) inputHomeAddressET.setText(user.getHomeAddress());
            if (!TextUtils.isEmpty(user.getWorkAddress())) inputWorkAddressET.setText(user.getWorkAddress());
            if (!TextUtils.isEmpty(user.getJob())) inputJobET.setText(user.getJob());
            if (!TextUtils.isEmpty(user.getAnnualIncome())) incomeTV.setText(user.getAnnualIncome());
        }
    }

    /*
    初始化dialog
     */
    private void initDialog() {
        birthdayDialog = new DateDialog(mActivity, "生日");
        birthdayDialog.setDateConfirmListener(dateConfirmListener);
        List<String> marriageList = new ArrayList<>();
        marriageList.add("单身");
        marriageList.add("未婚");
        marriageList.add("已婚");
        marriageList.add("离异");
        marriageList.add("丧偶");
        // marriageListener copies the selected text, not its index, into the label, and confirm
        // sends that text.
        marriageWheelDialog = new WheelDialog(mActivity, marriageList, "婚姻状况", 0, marriageListener);
        List<String> incomeList = new ArrayList<>();
        incomeList.add("5-10万");
        incomeList.add("10-20万");
        incomeList.add("20-50万");
        incomeList.add("50-100万");
        incomeList.add("100万以上");
        incomeWheelDialog = new WheelDialog(mActivity, incomeList, "年收入", 0, incomeListener);
    }

    /*
    操作点击监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are told apart by the same ids used for binding. A view with any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.birthdayLayout:
                    birthdayDialog.show();
                    break;
                case R.id.incomeLayout:
                    incomeWheelDialog.show();
                    break;
                case R.id.marriageLayout:
                    marriageWheelDialog.show();
                    break;
                case R.id.more:
                    confirm();
                    break;
            }
        }
    };

    /*
    婚恋状态选择点击监听
     */
    private View.OnClickListener marriageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The choice lives only in the label until confirm reads it back.
            marriageTV.setText(marriageWheelDialog.getSelectedText());
            marriageWheelDialog.dismiss();
        }
    };

    /*
    年收入点击监听
     */
    private View.OnClickListener incomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            incomeTV.setText(incomeWheelDialog.getSelectedText());
            incomeWheelDialog.dismiss();
        }
    };

    /*
    生日点击监听
     */
    private DateDialog.DateConfirmListener dateConfirmListener = new DateDialog.DateConfirmListener() {
        @Override
        public void confirm(String date, String year, String month, String day) {
            // For example, the parts "1990", "5" and "3" give "1990年5月3日", and confirm sends this
            // display text as birth. The date argument is not used.
            birthdayTV.setText(year + "年" + month + "月" + day + "日");
        }
    };

    /*
    提交完成点击
     */
    private void confirm() {
        // 普通用户参数
        String marriage = "";
        String birth = "";
        String homeAddress = "";
        String workAddress = "";
        String job = "";
        String annualIncome = "";

        String school = "";
        String major = "";
        String className = "";

        // Every field of the group not shown stays "" in the request.
        if (UserCache.getUser().getRole().equals("student")) {
            school = inputSchoolET.getText().toString().trim();
            major = inputMajorET.getText().toString().trim();
            className = inputClassNameET.getText().toString().trim();
        } else {
            // A row that was never picked sends whatever its label holds, either the cached value
            // or the layout's text.
            marriage = marriageTV.getText().toString().trim();
            birth = birthdayTV.getText().toString().trim();
            homeAddress = inputHomeAddressET.getText().toString().trim();
            workAddress = inputWorkAddressET.getText().toString().trim();
            job = inputJobET.getText().toString().trim();
            annualIncome = incomeTV.getText().toString().trim();

        }
        // The arguments follow MyBo.userUpdateMessage's own order, which is not the order the
        // values are read above, so check positions when adding a field.
        MyBo.userUpdateMessage(birth, workAddress, marriage, job, annualIncome, homeAddress, major, className, school, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int requestCode, Result result) {
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("提交成功");
                    // On failure none of this runs, and the screen stays open with the entered
                    // values so the user can submit again.
                    setResult(10000);
                    finish();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

}
