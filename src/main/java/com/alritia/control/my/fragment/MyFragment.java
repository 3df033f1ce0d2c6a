/*
 * Builds the signed-in user's profile page: avatar, nickname, introduction, membership badge and
 * count badges for messages, tasks, orders and bookings, plus tap targets that open other screens.
 * onCreateView inflates the layout, wires every row to one shared click listener in initView and
 * may show a one-time guide dialog. Each time the fragment resumes or is shown again, update
 * fetches profile data through MyBo and merges it with fields already held in UserCache. It then
 * writes the merged user back to the cache and redraws through updateUserData. Both update and the
 * click handler read UserCache.getUser(), so a cached user is expected whenever this page is
 * active.
 */
package com.alritia.control.my.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseFragment;
import com.alritia.control.WebActivity;
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.control.my.CollectActivity;
import com.alritia.control.my.InviteActivity;
import com.alritia.control.my.MyProclamationActivity;
import com.alritia.control.my.PersonInfoActivity;
import com.alritia.control.my.SceneAppointmentActivity;
import com.alritia.control.my.SettingActivity;
import com.alritia.dialog.GuideDialog;
import com.alritia.dialog.QRCodeDialog;
import com.alritia.entity.User;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Views below are bound by the FindViewById annotation, so each field name must match the layout
 * id given in its annotation.
 */
public class MyFragment extends BaseFragment {

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.headPortrait)
    private UploadSingleView headPortraitUSV;
    @FindViewById(id = R.id.userInfo)
    private RelativeLayout userInfoRL;
    @FindViewById(id = R.id.nickname)
    private TextView nicknameTV;
    @FindViewById(id = R.id.intro)
    private TextView introTV;
    @FindViewById(id = R.id.collect)
    private LinearLayout collectLL;
    @FindViewById(id = R.id.message)
    private LinearLayout messageLL;
    @FindViewById(id = R.id.treasure)
    private RelativeLayout treasureRL;
    @FindViewById(id = R.id.task)
    private RelativeLayout taskRL;
    @FindViewById(id = R.id.proclamation)
    private RelativeLayout proclamationRL;
    @FindViewById(id = R.id.order)
    private RelativeLayout orderRL;
    @FindViewById(id = R.id.appointment_layout)
    private RelativeLayout mAppointmentLayout;
    @FindViewById(id = R.id.appointment_num)
    private TextView mAppointmentNum;
    @FindViewById(id = R.id.buyVip)
    private RelativeLayout buyVipRL;
    @FindViewById(id = R.id.messageNum)
    private TextView messageNumTV;
    /**
     * Shows the task count from getTaskNum, despite the field and id names.
     */
    @FindViewById(id = R.id.proclamationNum)
    private TextView proclamationNumTV;
    @FindViewById(id = R.id.orderNum)
    private TextView orderNumTV;
    @FindViewById(id = R.id.head_portrait_bg)
    private ImageView mHeadPortraitBg;
    @FindViewById(id = R.id.invite)
    private RelativeLayout inviteRL;
    @FindViewById(id = R.id.organization)
    private RelativeLayout mOrganization;
    @FindViewById(id = R.id.vip_img)
    private ImageView vipIV;
    @FindViewById(id = R.id.vip_txt)
    private TextView vipTV;
    @FindViewById(id = R.id.setting)
    private RelativeLayout settingRL;

    /**
     * Created on the first tap of the organization row and reused for later taps.
     */
    private QRCodeDialog dialog;

    /**
     * Refreshes the profile on every resume, so changes made in screens opened from this page
     * appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = setContentView(inflater, R.layout.fragment_my, container);
        initView();
        guide();
        return rootView;
    }

    /**
     * When the fragment is switched with hide and show instead of being resumed, only this
     * callback fires, so the refresh is repeated here on becoming visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            update();
        }
    }

    /**
     * Hides the back button, sets the title and gives the avatar an initial image until
     * updateUserData replaces it; every tap target shares clickListener, which dispatches on the
     * view id.
     */
    private void initView() {
        backIBtn.setVisibility(View.GONE);
        titleTV.setText("我的");
        headPortraitUSV.setImageData(Window.toPx(50), "drawable://2131492925");
        headPortraitUSV.setOnClickListener(clickListener);
        userInfoRL.setOnClickListener(clickListener);

        collectLL.setOnClickListener(clickListener);
        messageLL.setOnClickListener(clickListener);
        treasureRL.setOnClickListener(clickListener);

        taskRL.setOnClickListener(clickListener);
        proclamationRL.setOnClickListener(clickListener);
        orderRL.setOnClickListener(clickListener);
        mAppointmentLayout.setOnClickListener(clickListener);
        buyVipRL.setOnClickListener(clickListener);
        inviteRL.setOnClickListener(clickListener);
        mOrganization.setOnClickListener(clickListener);

        settingRL.setOnClickListener(clickListener);
    }

    /**
     * Runs asynchronously; the views change only when the callback reports success.
     */
    private void update() {
        //个人主页信息
        MyBo.userMy(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int tag, Result result) {
                if (result.isSuccess()) {
                    // The fetched user takes access token, role, perfect-info flag and team flag
                    // from the currently cached user before it replaces that entry, so these four
                    // values carry over unchanged whatever the response holds.
                    User user = result.getObj(User.class);
                    user.setAccessToken(UserCache.getUser().getAccessToken());
                    user.setRole(UserCache.getUser().getRole());
                    user.setIsPerfectInfo(UserCache.getUser().getIsPerfectInfo());
                    user.setIsTeam(UserCache.getUser().getIsTeam());
                    UserCache.putUser(user);
                    updateUserData(user);
                } else {
                    // On failure the cache and the views keep their previous values.
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * An empty avatar URL or nickname leaves whatever was shown before in place. An empty
     * introduction sets only the hint and does not clear any text already set.
     */
    private void updateUserData(User user) {
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            headPortraitUSV.setImageData(Window.toPx(50), user.getAvatarUrl());
        }

        if (!TextUtils.isEmpty(user.getNickname())) {
            nicknameTV.setText(user.getNickname());
        }

        if (!TextUtils.isEmpty(user.getIntroduction())) {
            introTV.setText(user.getIntroduction());
        } else {
            introTV.setHint("这个人很懒，什么也没留下");
        }

        // The role picks the badge icon and label, and the label appends getVipTime. Only "pontil"
        // shows the head portrait background. Any role other than "student", "ordinary" or
        // "pontil" gets the free badge with a fixed label and no time.
        if (user.getRole().equals("student")){
            mHeadPortraitBg.setVisibility(View.INVISIBLE);
            vipIV.setImageResource(R.mipmap.student_vip);
            vipTV.setText("学生会员 · " + user.getVipTime());
        }else if (user.getRole().equals("ordinary")){
            mHeadPortraitBg.setVisibility(View.INVISIBLE);
            vipIV.setImageResource(R.mipmap.ordinary_vip);
            vipTV.setText("会员 · " + user.getVipTime());
        }else if (user.getRole().equals("pontil")){
            mHeadPortraitBg.setVisibility(View.VISIBLE);
            vipIV.setImageResource(R.mipmap.pontil_vip);
            vipTV.setText("铁杆会员 · " + user.getVipTime());
        }else {
            mHeadPortraitBg.setVisibility(View.INVISIBLE);
            vipIV.setImageResource(R.mipmap.free_vip);
            vipTV.setText("路人甲");
        }

        // A nonzero count is wrapped in parentheses, for example 3 becomes "(3)". Zero empties the
        // text but leaves the view visible.
        if (user.getMessageNum() != 0) {
            messageNumTV.setText("(" + user.getMessageNum() + ")");
        } else {
            messageNumTV.setText("");
        }

        // Zero hides the badge. Above 99 it shows "99+", 10 to 99 shows the plain digits, and 1 to
        // 9 is padded with two spaces on each side, for example 5 becomes "  5  ".
        if (user.getTaskNum() != 0) {
            proclamationNumTV.setVisibility(View.VISIBLE);
            if (user.getTaskNum() > 99) {
                proclamationNumTV.setText("99+");
            } else if (user.getTaskNum() > 9) {
                proclamationNumTV.setText(String.valueOf(user.getTaskNum()));
            } else {
                proclamationNumTV.setText("  " + user.getTaskNum() + "  ");
            }
        } else {
            proclamationNumTV.setVisibility(View.GONE);
        }
        // Same rules as the task badge: for example 120 shows "99+", 42 shows "42", 0 hides it.
        if (user.getOrderNum() != 0) {
            orderNumTV.setVisibility(View.VISIBLE);
            if (user.getOrderNum() > 99) {
                orderNumTV.setText("99+");
            } else if (user.getOrderNum() > 9) {
                orderNumTV.setText(String.valueOf(user.getOrderNum()));
            } else {
                orderNumTV.setText("  " + user.getOrderNum() + "  ");
            }
        } else {
            orderNumTV.setVisibility(View.GONE);
        }

        // Differs from the task and order badges in one case: 10 to 99 gets one space on each
        // side, for example 42 becomes " 42 ".
        if (user.getBookingNum() != 0) {
            mAppointmentNum.setVisibility(View.VISIBLE);
            if (user.getBookingNum() > 99) {
                mAppointmentNum.setText("99+");
            } else if (user.getBookingNum() > 9) {
                mAppointmentNum.setText(" " + String.valueOf(user.getBookingNum()) + " ");
            } else {
                mAppointmentNum.setText("  " + user.getBookingNum() + "  ");
            }
        } else {
            mAppointmentNum.setVisibility(View.GONE);
        }
    }

    //新手引导
    private void guide() {
        // The flag is stored before the dialog is shown, so the guide appears only while the
        // stored "guideMy" value is not true, even if the dialog is closed early.
        if (!Storage.getBooleanValue(mActivity, "guideMy")) {
            Storage.setBooleanValue(mActivity, "guideMy", true);
            new GuideDialog(mActivity, 6).show();
        }
    }

    /**
     * Each tap builds a fresh parameter map holding the cached access token. Web pages are opened
     * in WebActivity with a URL that HttpUrl.getH5Url builds from a base address and this map.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            // Views whose id has no case here do nothing beyond building and clearing the map.
            switch (v.getId()) {
                case R.id.headPortrait://头像
                    // Opens the public home page for the cached user's id, while the user info row
                    // opens the editable profile.
                    PersonHomePageActivity.startIntent(mActivity, UserCache.getUser().getId());
                    break;
                case R.id.userInfo://个人信息
                    PersonInfoActivity.startIntent(mActivity);
                    break;
                case R.id.collect://收藏
                    CollectActivity.startIntent(mActivity);
                    break;
                case R.id.message:
                    //消息
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "消息", HttpUrl.getH5Url("https://api.app.example/my/message.htm", map));
                    break;
                case R.id.treasure://个人财富
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "财富", HttpUrl.getH5Url("https://api.app.example/my/wealth.htm", map));
                    break;
                case R.id.task://作业
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "我的作业", HttpUrl.getH5Url("https://api.app.example/busywork/my.htm", map));
                    break;
                case R.id.proclamation://预告
                    MyProclamationActivity.startIntent(mActivity);
                    break;
                case R.id.order://订单
                    // The order page gets only the access token, with no H5 version.
                    WebActivity.startIntent(mActivity, "订单", HttpUrl.getH5Url("https://api.app.example/order/list.htm", map));
                    break;
                case R.id.appointment_layout://现场购预约
                    SceneAppointmentActivity.startActivity(mActivity);
                    break;
                case R.id.buyVip://购买会员
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    // Adds a source value of "normal" next to the token and H5 version for the
                    // member purchase page.
                    map.put("source", "normal");
                    WebActivity.startIntent(mActivity, "购买会员", HttpUrl.getH5Url("https://api.app.example/my/buy_member.htm", map));
                    break;
                case R.id.invite://邀请好友
                    InviteActivity.startIntent(mActivity);
                    break;
                case R.id.organization:
                    //我的团队
                    if (dialog == null) {
                        dialog = new QRCodeDialog(mActivity);
                    }
                    dialog.show();
                    break;
                case R.id.setting://设置
                    SettingActivity.startIntent(mActivity);
                    break;
            }
            map.clear();
        }
    };

}
