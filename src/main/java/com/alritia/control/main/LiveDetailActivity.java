/*
 * Shows one live session: plays its stream in a SurfaceView, overlays scrolling danmaku, and hosts
 * PPT, Q&A and chat fragments below the video. Control follows a fixed order: onCreate calls init
 * to wire views and the danmaku canvas, play to build the player, and update to fetch the session
 * detail. setData then checks orientation, access role and payment before preparing the stream and
 * fragments. Only on its first full pass does it start two long-polling loops, one for danmaku and
 * one for PPT/Q&A pushes. Each loop re-queues itself until onDestroy clears isDanMu and isEgg.
 */
package com.alritia.control.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.socks.library.KLog;
import com.alritia.BackgroundCacheStuffer;
import com.alritia.R;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.LiveCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.control.main.fragment.ChatFragment;
import com.alritia.control.main.fragment.PPTFragment;
import com.alritia.control.main.fragment.QAndAFragment;
import com.alritia.dialog.BaoZiDialog;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.LiveData;
import com.alritia.entity.LiveEggData;
import com.alritia.utils.BrightnessUtil;
import com.alritia.utils.DialogUtil;
import com.alritia.utils.HttpUrl;
import com.alritia.utils.ScreenOrientationUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetailActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private ImageButton mBack;
    @FindViewById(id = R.id.share)
    private ImageButton mShare;
    @FindViewById(id = R.id.screen)
    private ImageButton mScreen;
    @FindViewById(id = R.id.main_layout)
    private RelativeLayout mMainLayout;
    @FindViewById(id = R.id.video_layout)
    private FrameLayout mVideoLayout;
    @FindViewById(id = R.id.dan_mu_view)
    private DanmakuView mDanMuView;
    @FindViewById(id = R.id.load)
    private ProgressBar mLoad;
    @FindViewById(id = R.id.pause)
    private ImageButton mPause;
    @FindViewById(id = R.id.brightness_layout)
    private LinearLayout mBrightnessLayout;
    @FindViewById(id = R.id.brightness)
    private ProgressBar mBrightness;
    @FindViewById(id = R.id.volume_layout)
    private LinearLayout mVolumeLayout;
    @FindViewById(id = R.id.volume)
    private ProgressBar mVolume;
    @FindViewById(id = R.id.more_layout)
    private RelativeLayout mMoreLayout;
    @FindViewById(id = R.id.hint_layout)
    private RelativeLayout mHintLayout;
    @FindViewById(id = R.id.hint)
    private TextView mHint;
    @FindViewById(id = R.id.scroll)
    private ScrollView mScroll;
    @FindViewById(id = R.id.title)
    private TextView mTitle;
    @FindViewById(id = R.id.intro)
    private TextView mIntro;
    @FindViewById(id = R.id.on_layout)
    private LinearLayout mOnLayout;
    @FindViewById(id = R.id.on_txt)
    private TextView mOnTxt;
    @FindViewById(id = R.id.on_img)
    private ImageView mOnImg;
    @FindViewById(id = R.id.reward)
    private TextView mReward;
    @FindViewById(id = R.id.ranking_layout)
    private RelativeLayout mRankingLayout;
    @FindViewById(id = R.id.first_head_portrait)
    private UploadSingleView mFirstHeadPortrait;
    @FindViewById(id = R.id.second_head_portrait)
    private UploadSingleView mSecondHeadPortrait;
    @FindViewById(id = R.id.third_head_portrait)
    private UploadSingleView mThirdHeadPortrait;
    @FindViewById(id = R.id.group)
    private RadioGroup mGroup;
    @FindViewById(id = R.id.start)
    private ImageButton mStart;
    @FindViewById(id = R.id.dan_mu)
    private ImageButton mDanMu;

    /**
     * Created in init rather than inflated, then added to mVideoLayout; the player renders into
     * its holder, and surfaceCallback re-attaches that holder whenever the surface is recreated.
     */
    private SurfaceView mSurfaceView;
    private AliyunVodPlayer mPlayer;

    /**
     * Read from the intent extra in init and sent both to the detail request and to the two
     * polling URLs as live_id.
     */
    private String videoId;
    /**
     * Starts as the cached live from LiveCache and is replaced by the server object each time
     * update succeeds, so dialogs built earlier keep the values they were built with.
     */
    private LiveData data;
    /**
     * Used as the request id ("what") of each danmaku poll and bumped before every re-poll, so
     * consecutive polls get distinct ids; eggCount plays the same role for the PPT/Q&A poll.
     */
    private int count = 0;
    private int eggCount = 0;

    /**
     * isOn tracks whether the intro is expanded, isPlay whether playback runs, and isRun whether
     * moreRun is pending on the handler.
     */
    private boolean isOn;
    private boolean isPlay;
    private boolean isRun;
    /**
     * isDanMu and isEgg keep the two polling loops alive; onDestroy sets both false so callbacks
     * arriving later stop re-queueing.
     */
    private boolean isDanMu = true;
    private boolean isEgg = true;
    /**
     * Guards the one-time player preparation, fragment creation and poll start in setData, so a
     * repeated update does not prepare the stream twice.
     */
    private boolean isFirst = true;

    private static final String VIDEO_ID = "videoId";
    private static final String TAG = "LIVE";

    /**
     * Created on the thread that builds the activity, so posted runnables and handled messages run
     * on the main looper; it is public so code holding the activity can send the CHAT,
     * REFRESH_Q_AND_A and REFRESH codes defined below.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case CHAT:
                    // Relies on chatFragment having been created in setData's first pass.
                    chatFragment.adapter.notifyDataSetChanged();
                    break;
                case REFRESH_Q_AND_A:
                    qAndAFragment.refresh(message.arg1);
                    break;
                // arg1 carries the number of baozi to reward; execution then runs into case 4,
                // which only breaks.
                case REFRESH:
                    rewardBaoZi(message.arg1);
                case 4:
                    break;
            }
        }
    };

    public static final int CHAT = 1;
    public static final int REFRESH_Q_AND_A = 2;
    public static final int REFRESH = 3;

    /**
     * Converts the numeric id to a string so both overloads put the same String extra.
     */
    public static void startActivity(Activity activity, int videoId) {
        startActivity(activity, String.valueOf(videoId));
    }

    public static void startActivity(Activity activity, String videoId) {
        Intent intent = new Intent(activity, LiveDetailActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        activity.startActivity(intent);
    }

    /**
     * danmakuContext is the shared config that addDanmaku uses to create items, and danmakuStuffer
     * draws their backgrounds; showDanmaku turns true only once the danmaku view reports prepared.
     */
    private DanmakuContext danmakuContext;
    private BackgroundCacheStuffer danmakuStuffer;
    private boolean showDanmaku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before play because play reads mSurfaceView's holder, and update comes
        // last because its callback uses the player and views set up by the first two.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        init();
        play();
        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only resumes a view that finished preparing and was paused by onPause, so an early
        // resume does not start an unprepared view.
        if (mDanMuView != null && mDanMuView.isPrepared() && mDanMuView.isPaused()) {
            mDanMuView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDanMuView != null && mDanMuView.isPrepared()) {
            mDanMuView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop flags are cleared before the queue is cancelled so that onFailed callbacks from
        // the cancellation do not queue new polls.
        isDanMu = false;
        isEgg = false;
        // Cancels every request in GeekHttp's queue, then starts the queue again after the player
        // and danmaku view are released.
        GeekHttp.getHttp().getQueue().cancelAll();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        showDanmaku = false;
        if (mDanMuView != null) {
            // mDanMuView is nulled after release so that addDanmaku and onResume see null instead
            // of a released view.
            mDanMuView.release();
            mDanMuView = null;
        }
        GeekHttp.getHttp().getQueue().start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI first so share callbacks still arrive, whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A result code of 1 on request 0 closes the no-permission dialog and refetches
                // the detail, letting setData recheck access with the new role.
                if (resultCode == 1) {
                    noPermissionDialog.dismissDialog();
                    update();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gives the video area the whole screen; portrait limits it to 213 dp so the
        // intro and fragments have room below.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            mMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Window.toPx(213)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a repeat is checked; outside portrait it returns to
        // portrait and consumes the key instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // Hides the status bar and keeps the screen awake for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        data = LiveCache.getLive();
        videoId = getIntent().getStringExtra(VIDEO_ID);
        mBack.setOnClickListener(clickListener);
        mShare.setOnClickListener(clickListener);
        // The share button shows only when the init config's live-share switch equals "Y".
        mShare.setVisibility(InitCache.getInit().getLiveShareSwitch().equals("Y") ? View.VISIBLE : View.GONE);
        mStart.setOnClickListener(clickListener);
        mDanMu.setOnClickListener(clickListener);
        mScreen.setOnClickListener(clickListener);
        mPause.setOnClickListener(clickListener);
        mOnLayout.setOnClickListener(clickListener);
        mReward.setOnClickListener(clickListener);
        mRankingLayout.setOnClickListener(clickListener);
        mGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The scroll area gets liveTouchListener only to close the keyboard; the video surface
        // gets the gesture listener.
        mScroll.setOnTouchListener(liveTouchListener);
        mSurfaceView = new SurfaceView(mActivity);
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Keeps the video surface beneath the window so the danmaku view and the overlays can draw
        // over it.
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.setOnTouchListener(touchListener);
        mVideoLayout.addView(mSurfaceView);
        SurfaceHolder holder = mSurfaceView.getHolder();
        //此处为 SurfaceView 监听函数
        holder.addCallback(surfaceCallback);


        mDanMuView.enableDanmakuDrawingCache(true);
        mDanMuView.setCallback(danMuCallback);

        danmakuContext = DanmakuContext.create();
        danmakuStuffer = new BackgroundCacheStuffer();
        // BackgroundCacheStuffer draws each item's background from the type set in addDanmaku, and
        // the proxy below clears spanned text when an item is released.
        danmakuContext.setCacheStuffer(danmakuStuffer, mCacheStufferAdapter);
        // prepare runs asynchronously; danMuCallback.prepared then starts the view and sets
        // showDanmaku.
        mDanMuView.prepare(parser, danmakuContext);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        volumeManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // screenWidth splits the surface into a brightness half and a volume half, and the
        // brightness and volume values read here are the starting points that touchListener
        // changes.
        screenWidth = dm.widthPixels;
        screenBrightness = BrightnessUtil.getScreenBrightness(mActivity);
        volumeCurrent = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeMax = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    }

    private void play() {
        // The player is only built and wired here; prepareAsync is called in setData once the play
        // URL is known, and preparedListener starts it.
        mPlayer = new AliyunVodPlayer(mActivity);
        mPlayer.enableNativeLog();
        mPlayer.setOnPreparedListener(preparedListener);
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setOnLoadingListener(loadingListener);
        mPlayer.setOnErrorListener(errorListener);
        mPlayer.setDisplay(mSurfaceView.getHolder());
        // Scales the video to fit the surface, keeping its aspect ratio.
        mPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    }

    public void update() {
        // On success the server object replaces data and setData runs; on failure only the error
        // is printed and the screen keeps the cached data.
        LiveBo.videoLiveDetail(videoId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int order, Result result) {
                if (result.isSuccess()) {
                    data = result.getObj(LiveData.class);
                    setData();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void setData() {
        // Outside portrait nothing is applied, so a refetch while in landscape leaves the screen
        // as it was.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return;
        }
        // Returns false after showing a dialog when the user's role is not allowed, which stops
        // all setup below.
        if (!showNoPermissionDialog()) {
            return;
        }
        // An unpaid session is blocked unless its price is the string "0"; the pay dialog calls
        // update again after a successful payment.
        if (data.getIsPay().equals("n") && !"0".equalsIgnoreCase(data.getPrice())) {
            showBaoZiPayDialog();
            return;
        }
        mTitle.setText(data.getTitle());
        mIntro.setText(data.getDescription());
        // getLineCount is only valid after layout, so the check is posted; the GONE test means the
        // intro is collapsed to three lines once and the expand toggle then takes over.
        mIntro.post(new Runnable() {
            @Override
            public void run() {
                if (mOnLayout.getVisibility() == View.GONE && mIntro.getLineCount() > 3) {
                    mIntro.setMaxLines(3);
                    mOnLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // One entry fills only the first avatar, two fill the first and second, and three or more
        // fill all three; an empty or null list leaves them all unset.
        if (data.getRewardList() != null && data.getRewardList().size() != 0) {
            mFirstHeadPortrait.setImageData(Window.toPx(50), data.getRewardList().get(0).getAvatarUrl());
            if (data.getRewardList().size() >= 3) {
                mSecondHeadPortrait.setImageData(Window.toPx(50), data.getRewardList().get(1).getAvatarUrl());
                mThirdHeadPortrait.setImageData(Window.toPx(50), data.getRewardList().get(2).getAvatarUrl());
            } else if (data.getRewardList().size() >= 2) {
                mSecondHeadPortrait.setImageData(Window.toPx(50), data.getRewardList().get(1).getAvatarUrl());
            }
        }
        try {
            // Removes any PPT, Q&A or chat fragment the fragment manager already holds;
            // commitAllowingStateLoss lets this run after state was saved, and exceptions here are
            // swallowed.
            if (mFManager.getFragments() != null) {
                for (Fragment fragment : mFManager.getFragments()) {
                    if (fragment instanceof PPTFragment || fragment instanceof QAndAFragment || fragment instanceof ChatFragment) {
                        mFManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // The stream, the three fragments and both polls are set up only on the first pass that
        // gets past the access and payment checks.
        if (isFirst) {
            isFirst = false;
            AliyunLocalSource.AliyunLocalSourceBuilder builder = new AliyunLocalSource.AliyunLocalSourceBuilder();
            builder.setSource(data.getDefaultPlayUrl());
            // Prepares from the session's default play URL; preparedListener starts playback when
            // preparation ends.
            mPlayer.prepareAsync(builder.build());
            pptFragment = PPTFragment.newInstance(data.getPptPicUrl());
            qAndAFragment = QAndAFragment.newInstance(data.getQuestion(), data.getQuestionId(), data.getOptionList());
            chatFragment = ChatFragment.newInstance(data.getId(), data.getChatroomId(), data.getNotice());
            setDefaultFragment(pptFragment, R.id.fragment_layout);
            // 推送的问题可能在打开问答页之前到达：问答页先加上并隐藏
            mFManager.beginTransaction().add(R.id.fragment_layout, qAndAFragment).hide(qAndAFragment).commitAllowingStateLoss();
            ((RadioButton) mGroup.getChildAt(0)).setChecked(true);
            // Both polls start only after qAndAFragment and pptFragment exist, because their
            // responses call into those fragments.
            updateDanMu();
            updateFragment();
        }
        ScreenOrientationUtil.getInstance().start(mActivity);
    }

    /**
     * Returns true when any entry in the session's access-role list equals the user's role;
     * otherwise it shows a dialog chosen from the user's role and the list, and returns false.
     */
    public boolean showNoPermissionDialog() {
        boolean flag = false;
        boolean student = false;
        String text = "";
        String button = "";
        // 遍历时最后检查到的可访问角色
        String accessRole = "";
        // An empty list leaves flag and student false and accessRole empty; with no match the loop
        // runs to the end, so accessRole ends as the list's last entry.
        for (String role : data.getAccessRole()) {
            accessRole = role;
            if (role.equals(UserCache.getUser().getRole())) {
                flag = true;
                break;
            }
            // Set for a "student" entry seen before a match; on a failed check, which reaches the
            // end, it reports whether the list contains "student" at all.
            if (role.equals("student")) {
                student = true;
            }
        }
        if (flag) {
            return true;
        } else {
            // Example: list ["student","pontil"] and role "free" gives no match, student true and
            // accessRole "pontil", so the fan-purchase prompt is chosen; any role not named below
            // leaves text and button empty.
            String role = UserCache.getUser().getRole();
            switch (role) {
                case "pontil":
                    text = "您当前权限无法查看该内容";
                    button = "确认";
                    break;
                case "student":
                case "ordinary":
                    // Students and ordinary users get a purchase offer only when the last listed
                    // role is "pontil"; otherwise they get a plain notice.
                    if (accessRole.equals("pontil")) {
                        text = "该内容仅限铁杆粉丝查看，是否前往购买铁杆粉丝？";
                        button = "前往购买";
                    } else {
                        text = "您当前权限无法查看该内容";
                        button = "确认";
                    }
                    break;
                case "free":
                    // Free users are offered the fan purchase when the last listed role is
                    // "pontil", get a plain notice when "student" is listed, and otherwise are
                    // offered membership.
                    if (accessRole.equals("pontil")) {
                        text = "该内容仅限铁杆粉丝查看，是否前往购买铁杆粉丝？";
                        button = "前往购买";
                    } else if (student) {
                        text = "您当前权限无法查看该内容";
                        button = "确认";
                    } else {
                        text = "该内容仅限会员查看，是否前往购买会员？";
                        button = "前往购买";
                    }
                    break;
            }
        }
        // A "确认" (confirm) button only closes the dialog; every other button text opens the
        // purchase page.
        if (button.equals("确认")) {
            noPermissionDialog = new HintDialog(mActivity, "提示", text, button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noPermissionDialog.dismissDialog();
                }
            });
        } else {
            // The purchase page is opened for a result, which onActivityResult uses to close this
            // dialog and refetch the detail.
            noPermissionDialog = new HintDialog(mActivity, "提示", text, button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noPermissionDialog.dismissDialog();
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", UserCache.getUser().getAccessToken());
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntentResult(mActivity, "购买会员", HttpUrl.getH5Url("https://api.app-server.example/my/buy_member.htm", params));
                }
            });
        }
        // A new dialog is built on every failed check, so noPermissionDialog always holds the last
        // one shown.
        noPermissionDialog.showDialog();
        return false;
    }

    public void showBaoZiPayDialog() {
        // Built once and reused, so its message keeps the price from the first time it was shown.
        if (baoZiPayDialog == null)
            baoZiPayDialog = new HintDialog(mActivity, "包子支付", "查看该下直播需要支付" + data.getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pays for this video id with type "video"; success closes the dialog and
                    // calls update, whose setData then passes the payment check if the server
                    // reports the session as paid.
                    AlriTiaBo.browsePay(String.valueOf(data.getId()), "video", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int order, Result result) {
                            if (result.isSuccess()) {
                                baoZiPayDialog.dismissDialog();
                                update();
                            } else {
                                // Return code 40011 switches to the top-up dialog; any other
                                // failure only prints its message.
                                if (result.getRetCode().equals("40011")) {
                                    showBaoZiBuyDialog();
                                } else
                                    result.printErrorMsg();
                            }
                        }
                    });
                }
            });
        baoZiPayDialog.showDialog();
    }

    public void showBaoZiBuyDialog() {
        // Built once and reused; the button closes it and opens the recharge page with the user's
        // token and H5 version.
        if (baoZiBuyDialog == null)
            baoZiBuyDialog = new HintDialog(mActivity, "包子不足", "您当前的包子数量不足，是否前往充值？", "前往充值", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baoZiBuyDialog.dismissDialog();
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", UserCache.getUser().getAccessToken());
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "充值", HttpUrl.getH5Url("https://api.app-server.example/recharge/create_record.htm", params));
                }
            });
        baoZiBuyDialog.showDialog();
    }

    /**
     * Closes the soft keyboard before swapping the fragment, so the chat input does not stay open
     * over another tab.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Only group children 0, 2 and 4 switch fragments, to PPT, Q&A and chat respectively;
            // a checked id matching none of them changes nothing.
            if (mGroup.getChildAt(0).getId() == i) {
                switchFragment(pptFragment, R.id.fragment_layout);
            } else if (mGroup.getChildAt(2).getId() == i) {
                switchFragment(qAndAFragment, R.id.fragment_layout);
            } else if (mGroup.getChildAt(4).getId() == i) {
                switchFragment(chatFragment, R.id.fragment_layout);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    // Outside portrait the back button first returns to portrait and only finishes
                    // the activity when already in portrait, as onKeyDown does for the hardware
                    // key.
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        finish();
                    }
                    break;
                case R.id.share:
                    share();
                    break;
                case R.id.start:
                    // isPlay becomes true in preparedListener; before that, a tap here resumes
                    // rather than pauses.
                    if (isPlay) {
                        isPlay = false;
                        mStart.setImageResource(R.mipmap.stop);
                        mPause.setVisibility(View.VISIBLE);
                        mPlayer.pause();
                    } else {
                        isPlay = true;
                        mStart.setImageResource(R.mipmap.start);
                        mPause.setVisibility(View.GONE);
                        mPlayer.resume();
                    }
                    break;
                case R.id.dan_mu:
                    // Hiding the view only stops it showing; the danmaku poll keeps running and
                    // items are still added.
                    if (mDanMuView.getVisibility() == View.VISIBLE) {
                        mDanMuView.setVisibility(View.GONE);
                        mDanMu.setImageResource(R.mipmap.dan_mu_off);
                    } else {
                        mDanMuView.setVisibility(View.VISIBLE);
                        mDanMu.setImageResource(R.mipmap.dan_mu_on);
                    }
                    break;
                case R.id.screen:
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case R.id.pause:
                    if (mPlayer != null) {
                        isPlay = true;
                        mPause.setVisibility(View.GONE);
                        mStart.setImageResource(R.mipmap.start);
                        mPlayer.resume();
                    }
                    break;
                case R.id.on_layout:
                    // Collapsed means three lines and expanded means up to 100 lines.
                    if (isOn) {
                        isOn = false;
                        mIntro.setMaxLines(3);
                        mOnTxt.setText("展开");
                        mOnImg.setImageResource(R.mipmap.on);
                    } else {
                        isOn = true;
                        mIntro.setMaxLines(100);
                        mOnTxt.setText("收起");
                        mOnImg.setImageResource(R.mipmap.off);
                    }
                    break;
                case R.id.reward:
                    // Built once with the session id and reused for later taps.
                    if (baoZiDialog == null) {
                        baoZiDialog = new BaoZiDialog(mActivity, data.getId());
                    }
                    baoZiDialog.show();
                    break;
                case R.id.ranking_layout:
                    // Opens the reward ranking page with the user's token, this session's id and
                    // the H5 version.
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", UserCache.getUser().getAccessToken());
                    params.put("videoId", String.valueOf(data.getId()));
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "打赏排行榜", HttpUrl.getH5Url("https://api.app-server.example/reward/reward_rank.htm", params));
                    break;
            }
        }
    };
    /**
     * Returns false so the scroll view still handles the touch after the keyboard is closed.
     */
    private View.OnTouchListener liveTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Gesture state: xDown picks the screen half, pMove is the last y where a step was applied,
     * and isVisibility stays true only while no step has been applied since ACTION_DOWN.
     */
    private float xDown, yDown, xMove, yMove;
    private float pMove;
    private boolean isVisibility;
    private int screenWidth;
    private int screenBrightness;
    private int volumeCurrent;
    private int volumeMax;
    private AudioManager volumeManager;

    /**
     * Left half drags change window brightness and right half drags change music volume; a tap
     * with no applied step shows the control layer, which moreRun hides two seconds after lift.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels the pending hide so the control layer stays while the
                    // finger is down.
                    if (isRun) {
                        handler.removeCallbacks(moreRun);
                    }
                    xDown = event.getRawX();
                    yDown = event.getRawY();
                    pMove = yDown;
                    isVisibility = true;
                    // Returning true on ACTION_DOWN makes the surface receive the rest of the
                    // gesture even though later events return false.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    xMove = event.getRawX();
                    yMove = event.getRawY();
                    // screenWidth / 2 is integer division; on a 1080 px wide screen, presses left
                    // of x = 540 adjust brightness.
                    if (xDown < screenWidth / 2) {
                        if (mVolumeLayout.getVisibility() == View.VISIBLE) {
                            mVolumeLayout.setVisibility(View.GONE);
                        }
                        if (yMove < pMove) {
                            // Moves under 10 px return early without updating pMove, so small
                            // moves add up until they reach 10 px and then apply one step.
                            if (pMove - yMove < 10) {
                                return false;
                            }
                            // Each step moves brightness by 10, clamped to 0..255; at 250 an
                            // upward step gives 260, which is not below 255, so the value becomes
                            // 255.
                            if (screenBrightness + 10 < 255) {
                                screenBrightness += 10;
                            } else {
                                screenBrightness = 255;
                            }
                        } else {
                            if (yMove - pMove < 10) {
                                return false;
                            }
                            if (screenBrightness - 10 > 0) {
                                screenBrightness -= 10;
                            } else {
                                screenBrightness = 0;
                            }
                        }

                        // pMove is reset only after a step is applied, so the next step needs
                        // another 10 px from here.
                        BrightnessUtil.setCurWindowBrightness(mActivity, screenBrightness);
                        mBrightnessLayout.setVisibility(View.VISIBLE);
                        mBrightness.setProgress(screenBrightness);
                        pMove = yMove;
                    } else {
                        if (mBrightnessLayout.getVisibility() == View.VISIBLE) {
                            mBrightnessLayout.setVisibility(View.GONE);
                        }
                        if (yMove < pMove) {
                            if (pMove - yMove < 10) {
                                return false;
                            }
                            // Each 10 px step moves the cached volumeCurrent by one, clamped to
                            // 0..volumeMax, and FLAG_SHOW_UI shows the system volume panel as
                            // well.
                            if (yMove < pMove - 2) {
                                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                        volumeCurrent < volumeMax ? ++volumeCurrent : volumeCurrent,
                                        AudioManager.FLAG_SHOW_UI);
                            }
                        } else {
                            if (yMove - pMove < 10) {
                                return false;
                            }
                            if (yMove > pMove - 2) {
                                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                        volumeCurrent > 0 ? --volumeCurrent : volumeCurrent,
                                        AudioManager.FLAG_SHOW_UI);
                            }
                        }
                        // The progress bar shows the cached volumeCurrent, not a fresh read from
                        // AudioManager.
                        mVolumeLayout.setVisibility(View.VISIBLE);
                        mVolume.setProgress(volumeCurrent);
                        pMove = yMove;
                    }
                    // Reached only when a step was applied, so a drag with steps does not bring up
                    // the control layer on lift.
                    isVisibility = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isVisibility) {
                        mMoreLayout.setVisibility(View.VISIBLE);
                    }
                    // The hide is posted on every lift, and ACTION_DOWN cancels it only while
                    // isRun is true.
                    handler.postDelayed(moreRun, 2000);
                    isRun = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return false;
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {


        public void surfaceCreated(SurfaceHolder holder) {
            KLog.d(TAG, "surfaceCreated");
            // The player must be pointed at the new holder whenever the surface is recreated, for
            // example after the activity returns from the background.
            mPlayer.setDisplay(holder);
        }


        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            KLog.d(TAG, "surfaceChanged");
            // Tells the player the surface size or format changed so it can redraw.
            mPlayer.surfaceChanged();
        }


        public void surfaceDestroyed(SurfaceHolder holder) {
            KLog.d(TAG, "surfaceDestroyed");
        }
    };

    private IAliyunVodPlayer.OnPreparedListener preparedListener = new IAliyunVodPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            // Playback starts as soon as preparation ends; isPlay lets the start button pause it.
            isPlay = true;
            mPlayer.start();
        }
    };

    private IAliyunVodPlayer.OnCompletionListener completionListener = new IAliyunVodPlayer.OnCompletionListener() {
        @Override
        public void onCompletion() {
            // At the end of the stream the hint area turns black and shows "直播结束" (live ended).
            mHintLayout.setBackgroundColor(Color.parseColor("#000000"));
            mHint.setText("直播结束");
        }
    };

    private IAliyunVodPlayer.OnLoadingListener loadingListener = new IAliyunVodPlayer.OnLoadingListener() {

        @Override
        public void onLoadStart() {
            mLoad.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadEnd() {
            mLoad.setVisibility(View.GONE);
        }

        @Override
        public void onLoadProgress(int percent) {

        }
    };

    private IAliyunVodPlayer.OnErrorListener errorListener = new IAliyunVodPlayer.OnErrorListener() {
        @Override
        public void onError(int code, int extra, String msg) {
            // A bad input file without storage permission gets a message about missing storage
            // permission; any other error shows the player's own message.
            if (code == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode() && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mHint.setText("失败！！！！原因：无本地存储访问权限");
            } else {
                mHint.setText("失败！！！！原因：" + msg);
            }
        }
    };

    /**
     * The parser returns an empty list, so all items come from addDanmaku at run time.
     */
    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    /**
     * prepareDrawing does nothing; releaseResource only clears text that is Spanned.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            if (danmaku.text instanceof Spanned) { // 重置缓存
                danmaku.text = "";
            }
        }
    };

    private DrawHandler.Callback danMuCallback = new DrawHandler.Callback() {
        @Override
        public void updateTimer(DanmakuTimer timer) {
        }

        @Override
        public void drawingFinished() {

        }

        @Override
        public void danmakuShown(BaseDanmaku danmaku) {
        }

        @Override
        public void prepared() {
            // Until this runs, danmaku responses are parsed but not shown.
            showDanmaku = true;
            mDanMuView.start();
        }
    };

    private void updateDanMu() {
        // Long-polls the barrage endpoint with 30-second timeouts; each response or failure queues
        // the next poll while isDanMu is true.
        Request<String> danMuStringRequest = NoHttp.createStringRequest("https://lc.app-server.example:9001/sub_live_barrage?deviceType=android&token=" + UserCache.getUser().getAccessToken() + "&live_id=" + videoId, RequestMethod.GET);
        danMuStringRequest.setConnectTimeout(30 * 1000);
        danMuStringRequest.setReadTimeout(30 * 1000);
        GeekHttp.getHttp().getQueue().add(count, danMuStringRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int i) {
                Log.e("GeekHttp", "danMu count = " + count);
            }

            @Override
            public void onSucceed(int i, Response<String> response) {
                Log.e("GeekHttp", "danMu   --->   onSucceed:" + i + "\n" + response.get());
                // addDanmaku queues the next poll and bumps count itself, so before is compared
                // afterward to avoid polling twice.
                int before = count;
                try {
                    JSONObject obj = new JSONObject(response.get());
                    JSONObject object = obj.getJSONObject("data");
                    String type = object.getString("type");
                    String value = object.getString("value");
                    // Example: count 5 and type "speak" makes addDanmaku raise count to 6 and
                    // poll, so the check below sees 6 != 5 and skips; an unknown type, bad JSON or
                    // hidden danmaku keeps count at 5 and the poll is queued here.
                    if (showDanmaku)
                        switch (type) {
                            case "reward":
                                addDanmaku(value, 1);
                                break;
                            case "comein":
                                addDanmaku(value, 0);
                                break;
                            case "speak":
                                addDanmaku(value, 2);
                                break;
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (count == before && isDanMu) {
                    count++;
                    updateDanMu();
                }
            }

            @Override
            public void onFailed(int i, String s, Object o, Exception e, int i1, long l) {
                // Failures, including timeouts, re-poll straight away with a new id until
                // onDestroy clears isDanMu.
                if (isDanMu) {
                    count++;
                    updateDanMu();
                }
            }

            @Override
            public void onFinish(int i) {

            }
        });
    }

    private void addDanmaku(String content, int type) {
        // The stuffer's type is set immediately before the item is created, so it matches this
        // message's style.
        danmakuStuffer.setType(type);
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // Two spaces on each side plus 8 px padding leave room for the drawn background around the
        // text.
        danmaku.text = "  " + content + "  ";
        danmaku.padding = 8;
        danmaku.textSize = Window.toSp(13);
        danmaku.textColor = Color.WHITE;
        // If the view was released and nulled, getCurrentTime throws, the time falls back to 0,
        // and the null check below then skips adding the item.
        try {
            danmaku.setTime(mDanMuView.getCurrentTime());
        } catch (Exception e) {
            danmaku.setTime(0);
        }
        if (mDanMuView != null) {
            mDanMuView.addDanmaku(danmaku);
        }
        // Adding an item also drives the danmaku loop forward, which updateDanMu's success handler
        // relies on.
        if (isDanMu) {
            count++;
            updateDanMu();
        }
    }

    private PPTFragment pptFragment;
    private QAndAFragment qAndAFragment;
    private ChatFragment chatFragment;

    /**
     * Long-polls the push endpoint for PPT and Q&A updates with 30-second timeouts, re-queueing
     * after each response or failure while isEgg is true.
     */
    private void updateFragment() {
        Request<String> xingeStringRequest = NoHttp.createStringRequest("https://lc.app-server.example:9001/sub_live?deviceType=android&token=" + UserCache.getUser().getAccessToken() + "&live_id=" + videoId, RequestMethod.GET);
        xingeStringRequest.setConnectTimeout(30 * 1000);
        xingeStringRequest.setReadTimeout(30 * 1000);
        GeekHttp.getHttp().getQueue().add(eggCount, xingeStringRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int i) {
                Log.e("GeekHttp", "egg eggCount" + eggCount);
            }

            @Override
            public void onSucceed(int i, Response<String> response) {
                Log.e("GeekHttp", "egg   --->   onSucceed:" + i + "\n" + response.get());
                // A response with a non-empty PPT URL updates the PPT fragment; any other response
                // goes to the Q&A fragment, which setData added early for this reason.
                final LiveEggData eggData = JSONUtil.getObj(response.get(), LiveEggData.class);
                if (!TextUtils.isEmpty(eggData.getData().getPptUrl())) {
                    // Posting through handler runs the fragment update on the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pptFragment.update(eggData.getData());
                        }
                    });
                } else if (qAndAFragment != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            qAndAFragment.update(eggData.getData());
                        }
                    });
                }
                // Unlike the danmaku loop, this one always re-polls from here, since nothing else
                // advances eggCount.
                if (isEgg) {
                    eggCount++;
                    updateFragment();
                }
            }

            @Override
            public void onFailed(int i, String s, Object o, Exception e, int i1, long l) {
                if (isEgg) {
                    eggCount++;
                    updateFragment();
                }
            }

            @Override
            public void onFinish(int i) {

            }
        });
    }

    private ShareDialog shareDialog;

    /**
     * Built once from the current data, so later changes to data do not change the shared link,
     * title, text or image.
     */
    private void share() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(mActivity, data.getShareUrl(), data.getTitle(), data.getDescription(), new UMImage(mActivity, data.getPic()));
        }
        shareDialog.show();
    }

    /**
     * All four dialogs are kept so they can be reused or dismissed from their own listeners and
     * from onActivityResult.
     */
    private BaoZiDialog baoZiDialog;
    private HintDialog noPermissionDialog, baoZiPayDialog, baoZiBuyDialog;

    /**
     * 隐藏控制栏及亮度、音量提示
     */
    private Runnable moreRun = new Runnable() {
        @Override
        public void run() {
            isRun = false;
            mMoreLayout.setVisibility(View.GONE);
            mBrightnessLayout.setVisibility(View.GONE);
            mVolumeLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Rewards this session with count baozi; on failure DialogUtil is given the result to show its
     * buy dialog.
     */
    private void rewardBaoZi(int count) {
        LiveBo.rewardVideoLive(String.valueOf(data.getId()), String.valueOf(count), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int order, Result result) {
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("打赏成功");
                } else {
                    DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                }
            }
        });
    }

    /**
     * Exposes the scroll view, for example to a fragment that needs to scroll the page.
     */
    public ScrollView getScroll() {
        return mScroll;
    }
}
