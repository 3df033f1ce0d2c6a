/*
 * Shows a user's profile page: avatar, role badges, name, introduction and a list of their dynamic
 * entries, loaded by one request keyed on the id in the launching Intent. initView() first decides
 * from that id whether the page belongs to the cached current user. That choice picks the
 * first-person or third-person labels, and later the page title and which homework page opens.
 * getData() then fills the views and the list adapter. The homework and reward entries that need
 * the profile's id ignore taps until that response has arrived.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.adapter.TaskAdapter;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.control.my.MyProclamationActivity;
import com.alritia.control.reward.BigImagesActivity;
import com.alritia.entity.MyData;
import com.alritia.utils.HttpUrl;
import com.alritia.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人主页
 */
public class PersonHomePageActivity extends BaseActivity {

    /**
     * Intent extra key. Both startIntent overloads store its value as a String.
     */
    private final static String ID = "id";
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.headPortrait)
    private UploadSingleView headPortraitUSB;
    @FindViewById(id = R.id.head_portrait_bg)
    private ImageView mHeadPortraitBg;
    @FindViewById(id = R.id.sex)
    private ImageView sexIV;
    @FindViewById(id = R.id.name)
    private TextView nameTV;
    @FindViewById(id = R.id.intro)
    private TextView introTV;
    @FindViewById(id = R.id.taskTxt)
    private TextView taskTV;
    @FindViewById(id = R.id.taskList)
    private MyListView taskMLV;
    @FindViewById(id = R.id.rewardTxt)
    private TextView rewardTV;
    @FindViewById(id = R.id.rewardLayout)
    private LinearLayout rewardLL;
    @FindViewById(id = R.id.taskLayout)
    private LinearLayout taskLL;
    @FindViewById(id = R.id.vip_img)
    private ImageView mVipImg;

    private MyData data;
    private TaskAdapter adapter;
    private List<MyData.DynamicListBean> dataList = new ArrayList<>();
    private boolean isStatus;

    /**
     * 启动个人主页界面
     *
     * @param context
     */
    public static void startIntent(Context context, int id) {
        // Converts the id to a String so that initView() and getData() can read it with
        // getStringExtra, which returns null for an extra stored as an int.
        startIntent(context, String.valueOf(id));
    }

    public static void startIntent(Context context, String id) {
        Intent intent = new Intent(context, PersonHomePageActivity.class);
        intent.putExtra(ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_home_page);

        initView();
        getData();
    }

    private void initView() {
        // True when the Intent's id equals the logged-in user's id from UserCache, for example
        // "42" against 42, so the page is the user's own. The extra must be present, so the page
        // has to be started through startIntent.
        isStatus = getIntent().getStringExtra(ID).equals(String.valueOf(UserCache.getUser().getId
                ()));
        if (isStatus) {
            taskTV.setText("我的作业");
            rewardTV.setText("我的悬赏");
        } else {
            taskTV.setText("Ta的作业");
            rewardTV.setText("Ta的悬赏");
        }
        backIBtn.setOnClickListener(listener);
        headPortraitUSB.setOnClickListener(listener);
        taskLL.setOnClickListener(listener);
        rewardLL.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.headPortrait:
                    // Wraps the avatar path currently shown in a one-element list, turns it into
                    // JSON and opens the image viewer at index 0.
                    List<String> picData = new ArrayList<>();
                    picData.add(headPortraitUSB.getImagePath());
                    BigImagesActivity.startActivity(mActivity, JSONUtil.toString(picData), 0);
                    break;
                case R.id.taskLayout:
                    // Both homework pages pass the access token and H5 version, together with the
                    // page address, to HttpUrl.getH5Url.
                    Map<String, String> map = new HashMap<>();

                    map.put("accessToken", UserCache.getUser().getAccessToken());
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    // The user's own page opens the personal homework page with no person id, so
                    // it works before getData() returns.
                    if (isStatus) {
                        WebActivity.startIntent(mActivity, "我的作业", HttpUrl.getH5Url(
                                "https://h5.example/busywork/my.htm", map));
                    } else {
                        // Uses the loaded profile's id, so this branch does nothing until getData()
                        // has succeeded.
                        if (data == null) {
                            break;
                        }
                        map.put("personId", String.valueOf(data.getId()));
                        WebActivity.startIntent(mActivity, "Ta的作业", HttpUrl.getH5Url(
                                "https://h5.example/busywork/ta.htm", map));
                    }
                    break;
                case R.id.rewardLayout:
                    // Also reads the loaded profile, so it does nothing until getData() succeeds.
                    if (data == null) {
                        break;
                    }
                    MyProclamationActivity.startIntent(mActivity, data.getId());
                    break;
            }
        }
    };

    private void getData() {
        // Requests the profile for the id in the Intent. The views are filled only on success; on
        // failure the error is printed and the views keep their layout defaults.
        MyBo.userHomepage(getIntent().getStringExtra(ID), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int tag, Result result) {
                if (result.isSuccess()) {
                    data = result.getObj(MyData.class);
                    // The user's own page gets a fixed title. For another user, the nickname is
                    // put in front of the same title text.
                    titleTV.setText(isStatus ? "我的个人主页" : data.getNickname() + "的个人主页");
                    headPortraitUSB.setImageData(Window.toPx(50), data.getAvatarUrl());
                    // The "pontil" role shows the avatar background and the vip form of the sex
                    // icon. Other roles hide the background with INVISIBLE, which keeps its space
                    // in the layout.
                    mHeadPortraitBg.setVisibility("pontil".equals(data.getRole()) ? View
                            .VISIBLE : View.INVISIBLE);
                    // The sex icon appears only for "male". A null, empty or any other value hides
                    // it with GONE.
                    sexIV.setVisibility(!TextUtils.isEmpty(data.getSex()) && data.getSex().equals
                            ("male") ? View.VISIBLE : View.GONE);
                    sexIV.setImageResource("pontil".equals(data.getRole()) ? R.mipmap.man_vip :
                            R.mipmap.man);
                    nameTV.setText(data.getNickname());
                    // The vip badge is hidden for an empty role or "free", and shown for every
                    // other role, including "pontil".
                    mVipImg.setVisibility(TextUtils.isEmpty(data.getRole()) || data.getRole()
                            .equals("free") ? View.GONE : View.VISIBLE);
                    introTV.setText(data.getIntroduction());

                    // The adapter is built on the first success from this list and the nickname.
                    // Later successes only notify it.
                    dataList = data.getDynamicList();
                    if (adapter == null) {
                        adapter = new TaskAdapter(mActivity, mInflater, dataList, data
                                .getNickname());
                        taskMLV.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }
}
