/*
 * Shares the logged-in user's invitation link to WeChat, WeChat Moments, Sina Weibo or QQ through
 * the Umeng social SDK. Each tap builds a web share from the URL held by UserCache, the title
 * "ROSE" and the app logo as thumbnail, with a MyUMShareListener callback. onActivityResult
 * forwards platform results to UMShareAPI, and onDestroy releases it. UserCache.getUser() must
 * return a user whenever a share row is tapped.
 */
package com.alritia.control.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.umeng.MyUMShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InviteActivity extends BaseActivity {
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.wx)
    private LinearLayout wxLL;
    @FindViewById(id = R.id.pyq)
    private LinearLayout pyqLL;
    @FindViewById(id = R.id.wb)
    private LinearLayout wbLL;
    @FindViewById(id = R.id.qq)
    private LinearLayout qqLL;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;

                case R.id.wx:
                    // WeChat chat share with the description "邀请".
                    new ShareAction(mActivity).withMedia(new UMWeb(UserCache.getUser().getShareInvitedUrl(), "ROSE", "邀请", new UMImage(mActivity, R.mipmap.logo))).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new MyUMShareListener(mActivity, MyUMShareListener.NULL_TYPE, null)).share();
                    break;
                case R.id.pyq:
                    // Same content as the WeChat share, but posted to WeChat Moments.
                    new ShareAction(mActivity).withMedia(new UMWeb(UserCache.getUser().getShareInvitedUrl(), "ROSE", "邀请", new UMImage(mActivity, R.mipmap.logo))).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(new MyUMShareListener(mActivity, MyUMShareListener.NULL_TYPE, null)).share();
                    break;
                case R.id.wb:
                    // Sina Weibo differs from the other three: its description is the invitation
                    // URL itself, not "邀请".
                    new ShareAction(mActivity).withMedia(new UMWeb(UserCache.getUser().getShareInvitedUrl(), "ROSE", UserCache.getUser().getShareInvitedUrl(), new UMImage(mActivity, R.mipmap.logo))).setPlatform(SHARE_MEDIA.SINA).setCallback(new MyUMShareListener(mActivity, MyUMShareListener.NULL_TYPE, null)).share();
                    break;
                case R.id.qq:
                    // QQ share with the same content as the WeChat share.
                    new ShareAction(mActivity).withMedia(new UMWeb(UserCache.getUser().getShareInvitedUrl(), "ROSE", "邀请", new UMImage(mActivity, R.mipmap.logo))).setPlatform(SHARE_MEDIA.QQ).setCallback(new MyUMShareListener(mActivity, MyUMShareListener.NULL_TYPE, null)).share();
                    break;
            }
        }
    };

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, InviteActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform apps return to this activity through onActivityResult. UMShareAPI needs the
        // result to finish the share and call the listener.
        UMShareAPI.get(InviteActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the SDK's hold on this activity once it is destroyed.
        UMShareAPI.get(InviteActivity.this).release();
    }

    private void initView() {
        backIBtn.setOnClickListener(listener);
        titleTV.setText("邀请");

        wxLL.setOnClickListener(listener);
        pyqLL.setOnClickListener(listener);
        wbLL.setOnClickListener(listener);
        qqLL.setOnClickListener(listener);
    }

}
