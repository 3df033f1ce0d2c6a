/*
 * Profile-completion step after registration. The user uploads an avatar through a cropping photo
 * picker, enters a nickname and an optional introduction, and picks a sex. The picker's result
 * returns through onActivityResult, and the avatar view uploads it to the OSS avatar path. Confirm
 * saves the profile and merges the reply into the cached user. Both confirm and skip route by the
 * start intent's role: free opens the main screen, and any other role opens a payment web page.
 * The back button is hidden, and a double back press finishes every activity.
 */
package com.alritia.control.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.eldetec.android.photoview.PhotoActivity;
import com.eldetec.android.photoview.entity.Photo;
import com.socks.library.KLog;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.entity.User;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册 完善信息
 */
public class PerfectionInfoActivity extends BaseActivity {

    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.more)
    private TextView jumpTV;

    @FindViewById(id = R.id.headPortrait)
    private UploadSingleView headPortraitUSV;
    @FindViewById(id = R.id.inputNickname)
    private EditText inputNicknameET;
    @FindViewById(id = R.id.sexGroup)
    private RadioGroup sexRG;
    @FindViewById(id = R.id.inputIntro)
    private EditText inputIntroET;
    @FindViewById(id = R.id.confirm)
    private Button confirmBtn;

    /**
     * Intent extra key for the role; startActivity stores it, and both the skip and confirm paths
     * call equals on the value read back, so the extra has to be present.
     */
    private static final String ROLE = "role";

    /**
     * Defaults to male, matching the first radio child that initView checks.
     */
    private String sex = "male";
    /**
     * Request code that onActivityResult matches to recognise the photo picker's result.
     */
    private static final int HEAD_PORTRAIT_RESULT = 0x01;
    private boolean isExit = false;

    public static void startActivity(Activity activity, String role) {
        Intent intent = new Intent(activity, PerfectionInfoActivity.class);
        intent.putExtra(ROLE, role);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfection_info);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker falls through and nothing is uploaded.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case HEAD_PORTRAIT_RESULT:
                        if (data == null) {
                            return;
                        }

                        //获取图片路径
                        String url = ((Photo) data.getSerializableExtra("PHOTO")).getPhotoPath();

                        KLog.d("图片地址", url);

                        // The upload directory comes from cached init data; the success toast for
                        // this upload comes from uploadCallBack.
                        headPortraitUSV.upload(InitCache.getInit().getOssPathAvatar(), url);
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Unlike the login screen, a second back press within two seconds only finishes the
            // tracked activities and does not call System.exit.
            if (isExit) {
                ActivityManager.getActivity().finishAll();
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity, "再按一次,退出应用");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            // Returning true blocks the default back action, so back alone never closes just this
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * UI初始化
     */
    private void initView() {
        // Back is hidden here and the hardware back key is consumed in onKeyDown, leaving skip,
        // confirm or the double press as the ways forward.
        backIBtn.setVisibility(View.GONE);
        titleTV.setText("完善信息");
        jumpTV.setText("跳过");

        // Checking the first child keeps the radio group in step with the default sex value of
        // male.
        sexRG.check(sexRG.getChildAt(0).getId());
        headPortraitUSV.setImageData(Window.toPx(50), "drawable://2131492976");

        jumpTV.setOnClickListener(listener);
        headPortraitUSV.setOnClickListener(listener);
        confirmBtn.setOnClickListener(listener);
        sexRG.setOnCheckedChangeListener(checkedChangeListener);
        headPortraitUSV.setUploadCallBack(uploadCallBack);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more:
                    // Skip uses the same role routing as a successful confirm but saves nothing,
                    // and the activity finishes on both routes.
                    String role = getIntent().getStringExtra(ROLE);

                    if (role.equals("free")) {
                        MainActivity.startIntent(mActivity);
                    } else {
                        Map<String, String> params = new HashMap<>();
                        // The payment page gets the cached access token, the H5 version from init
                        // data, member type ordinary and device type android, all combined into
                        // the URL by HttpUrl.getH5Url.
                        params.put("accessToken", UserCache.getUser().getAccessToken());
                        params.put("h5Version", InitCache.getInit().getH5Version());
                        params.put("memberType", "ordinary");
                        params.put("deviceType", "android");

                        WebActivity.startIntentResult(mActivity, "支付订单", null, HttpUrl.getH5Url("https://api.shop.example/buy_member/create_record.htm", params), "init", true);
                    }

                    finish();
                    break;
                case R.id.headPortrait:
                    // Cancels any upload the view has in progress before a new picture is picked.
                    headPortraitUSV.cancel();

                    Intent intent = new Intent(mActivity, PhotoActivity.class);
                    // The picker is asked to crop at a 50 by 50 ratio, giving a square avatar.
                    intent.putExtra("CROP_PHTOT", true);
                    intent.putExtra("RATIO_X", 50);
                    intent.putExtra("RATIO_Y", 50);
                    startActivityForResult(intent, HEAD_PORTRAIT_RESULT);
                    break;
                case R.id.confirm:
                    confirm();
                    break;
            }
        }
    };

    /**
     * 性别监听
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            // Maps the checked id by position, first child male and second female; any other id
            // leaves sex unchanged.
            if (sexRG.getChildAt(0).getId() == i) {
                sex = "male";
            } else if (sexRG.getChildAt(1).getId() == i) {
                sex = "female";
            }

            sexRG.check(i);
        }
    };

    /**
     * 上传图片监听
     */
    private UploadSingleView.UploadCallBack uploadCallBack = new UploadSingleView.UploadCallBack() {
        @Override
        public void onSuccess(String url) {
            PrintUtil.toastMakeText("上传成功");
        }
    };


    /**
     * 确定更新个人信息
     */
    private void confirm() {
        String imgUrl = headPortraitUSV.getImageUrl();
        String nickname = inputNicknameET.getText().toString().trim();
        String intro = inputIntroET.getText().toString().trim();

        // The avatar URL comes from the upload view, so confirm is refused while getImageUrl is
        // empty; the introduction may be empty.
        if (TextUtils.isEmpty(imgUrl)) {
            PrintUtil.toastMakeText("请选择头像");
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            PrintUtil.toastMakeText("请输入昵称");
            return;
        }

        MyBo.registerUpdate(sex, imgUrl, nickname, intro, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int status, Result result) {
                if (result.isSuccess()) {
                    User user = result.getObj(User.class);
                    // The access token, role and team flag are copied from the cached user into
                    // the returned one before it replaces the cache, so those values survive the
                    // update.
                    user.setAccessToken(UserCache.getUser().getAccessToken());
                    user.setRole(UserCache.getUser().getRole());
                    user.setIsTeam(UserCache.getUser().getIsTeam());
                    UserCache.putUser(user);

                    String role = getIntent().getStringExtra(ROLE);

                    // Same routing as the skip action: free goes to the main screen, anything else
                    // to the payment page.
                    if (role.equals("free")) {
                        MainActivity.startIntent(mActivity);

                        finish();
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("accessToken", UserCache.getUser().getAccessToken());
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        map.put("memberType", "ordinary");
                        map.put("deviceType", "android");

                        WebActivity.startIntentResult(mActivity, "支付订单", null, HttpUrl.getH5Url("https://api.shop.example/buy_member/create_record.htm", map), "init", true);


                        finish();
                    }
                } else {
                    // On error the screen stays open, so the user can correct the input and
                    // confirm again.
                    result.printErrorMsg();
                }
            }
        });
    }
}
