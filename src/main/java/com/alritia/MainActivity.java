/*
 * Keeps the four tab fragments in fields and shows one at a time in a single container. The
 * RadioGroup listener maps the checked id to a fragment, and BaseActivity.switchFragment hides the
 * old one and shows or adds the new one, so each tab keeps its state. Child pages send codes back
 * through the public handler, and a push type extra selects a tab in both onCreate and
 * onNewIntent. The home page's banner callback plays a video in an overlay, and startup also runs
 * a version check.
 */
package com.alritia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.alritia.bo.RewardBo;
import com.alritia.cache.InitCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.main.fragment.MainFragment;
import com.alritia.control.my.fragment.MyFragment;
import com.alritia.control.reward.fragment.RewardFragment;
import com.alritia.control.xishi.fragment.XiShiFragment;
import com.alritia.dialog.UpdateDialog;
import com.alritia.entity.HomeBanner;
import com.alritia.entity.InitData;
import com.alritia.service.UpdateService;
import com.alritia.utils.CommUtil;
import com.alritia.view.HomeVideoView;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.view.FindViewById;

import cn.jzvd.JZVideoPlayer;

/**
 * 主页：首页、悬赏、西市、我的四个标签，以显示/隐藏切换；处理各页发来的消息、推送指定的标签、首页轮播视频和版本更新
 */
public class MainActivity extends BaseActivity {

    /**
     * Intent extra key written by startIntent and read back in onCreate and onNewIntent.
     */
    private static final String TYPE = "type";

    @FindViewById(id = R.id.tab_group)
    private RadioGroup tabGroup;
    @FindViewById(id = R.id.video_layout)
    private FrameLayout videoLayout;
    @FindViewById(id = R.id.home_video)
    private HomeVideoView homeVideo;
    @FindViewById(id = R.id.video_close)
    private View videoClose;

    private MainFragment mainFragment;
    private RewardFragment rewardFragment;
    private XiShiFragment xiShiFragment;
    private MyFragment myFragment;

    /**
     * 各页发来的消息：1、2、3 悬赏排序，4 偷偷看答案，11 打卡文章点击，100、101、102 清除大课、打卡、工具的红点
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The fields reached here are created in onCreate, so messages must arrive after it
            // has run; codes not listed are ignored.
            switch (msg.what) {
                case 1:
                    rewardFragment.refresh(RewardBo.OPERATE_NUM);
                    break;
                case 2:
                    rewardFragment.refresh(RewardBo.PEEK_NUM);
                    break;
                case 3:
                    rewardFragment.refresh(RewardBo.UPDATE_TIME);
                    break;
                case 4:
                    rewardFragment.showBaoZiHintDialog(msg);
                    break;
                case 11:
                    // arg1 goes unchanged to the check-in page's adapterClick.
                    mainFragment.clockInFragment.adapterClick(msg.arg1);
                    break;
                case 100:
                    // Codes 100, 101 and 102 pass 0, 2 and 3 to setBrowseNewestId; no code here
                    // passes 1.
                    mainFragment.setBrowseNewestId(0);
                    break;
                case 101:
                    mainFragment.setBrowseNewestId(2);
                    break;
                case 102:
                    mainFragment.setBrowseNewestId(3);
                    break;
            }
        }
    };

    /**
     * Carries no type extra, so showType returns at once and the tab is not changed.
     */
    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * @param type 推送的类型，决定显示的标签
     */
    public static void startIntent(Activity activity, String type) {
        // If an existing instance receives this intent, onNewIntent reads the same extra.
        activity.startActivity(new Intent(activity, MainActivity.class).putExtra(TYPE, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setCallback returns the fragment itself, so the chained call still assigns a
        // MainFragment; the callback plays the chosen banner's video over the page.
        mainFragment = new MainFragment().setCallback(new MainFragment.MainFragmentCallBack() {
            @Override
            public void select(HomeBanner homeBanner) {
                playBannerVideo(homeBanner);
            }
        });
        // All four tabs are created up front so the handler and the tab switch always reach the
        // same instances; only mainFragment is added now, and the others are added on their first
        // selection.
        rewardFragment = new RewardFragment();
        xiShiFragment = new XiShiFragment();
        myFragment = new MyFragment();
        setDefaultFragment(mainFragment, R.id.content);
        // Every tab change comes through here, whether the user taps a tab or showType calls
        // tabGroup.check.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchFragment(tabFragment(checkedId), R.id.content);
            }
        });
        videoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the player before hiding its layout, so playback does not continue
                // behind the closed overlay.
                JZVideoPlayer.releaseAllVideos();
                videoLayout.setVisibility(View.GONE);
            }
        });

        // Runs after the tab listener is set, so a push type selects its tab through the same
        // switch path.
        showType(getIntent().getStringExtra(TYPE));
        checkVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch into an existing instance delivers its push type here instead of to onCreate.
        showType(intent.getStringExtra(TYPE));
    }

    /**
     * Any id other than the three listed, tab_main included, falls back to the home page.
     */
    private Fragment tabFragment(int checkedId) {
        switch (checkedId) {
            case R.id.tab_reward:
                return rewardFragment;
            case R.id.tab_xishi:
                return xiShiFragment;
            case R.id.tab_my:
                return myFragment;
            default:
                return mainFragment;
        }
    }

    /**
     * 推送的类型对应的标签：goodsList 西市，taskList 悬赏，my 我的，courseList、articleList、toolList 首页的子页
     */
    private void showType(String type) {
        // A null or empty type leaves the current tab as it is.
        if (TextUtils.isEmpty(type)) return;
        switch (type) {
            case "goodsList":
                tabGroup.check(R.id.tab_xishi);
                break;
            case "taskList":
                tabGroup.check(R.id.tab_reward);
                break;
            case "my":
                tabGroup.check(R.id.tab_my);
                break;
            default:
                // Every type not matched above selects the home tab and is then passed on,
                // unchanged, to the home page.
                tabGroup.check(R.id.tab_main);
                // Fragment commits are queued; running them now makes the home fragment's add or
                // show take effect before setGeTuiType reaches it.
                mFManager.executePendingTransactions();
                mainFragment.setGeTuiType(type);
                break;
        }
    }

    /**
     * 播放首页轮播图的视频
     */
    private void playBannerVideo(HomeBanner banner) {
        // Shows the overlay, loads the banner's URL and title in normal window mode, sets the
        // cover image and starts playback at once.
        videoLayout.setVisibility(View.VISIBLE);
        homeVideo.setUp(banner.getVideoUrl(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, banner.getTitle());
        GeekBitmap.display(homeVideo.thumbImageView, banner.getPic());
        homeVideo.startVideo();
    }

    /**
     * 服务器的版本号大于本应用时提示更新，确认后由 UpdateService 下载安装
     */
    private void checkVersion() {
        // Returns with no dialog when there is no cached init data, no server version code, or a
        // server code that is not greater than the app's: server 12 against app 11 shows the
        // dialog, 11 against 11 does not. A version code that is not a number makes parseInt
        // throw.
        final InitData init = InitCache.getInit();
        if (init == null || TextUtils.isEmpty(init.getAndroidVersionCode())
                || Integer.parseInt(init.getAndroidVersionCode()) <= CommUtil.getVersionCode(this)) {
            return;
        }
        // init and updateDialog are final so that the click listener can read them.
        final UpdateDialog updateDialog = new UpdateDialog(mActivity);
        updateDialog.setTitle("发现新版本 " + init.getAndroidVersionName(), init.getAndroidVersionContent());
        updateDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // The download address goes to UpdateService under the extra key URL.
                startService(new Intent(mActivity, UpdateService.class).putExtra("URL", init.getAndroidDownload()));
            }
        });
        updateDialog.show();
    }

    /**
     * 发布悬赏（ProclamationActivity）和悬赏详情（RewardDetailsActivity）返回 1 时刷新悬赏列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 refreshes the reward list whatever the request code, so another screen
        // started from here should return 1 only when that refresh is wanted.
        if (resultCode == 1) {
            rewardFragment.updateUI();
        }
    }

    @Override
    public void onBackPressed() {
        // The player handles the back press first, for example to leave full screen; the activity
        // closes only when the player did not handle it.
        if (JZVideoPlayer.backPress()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases any playing video whenever the page leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
}
