/*
 * Shows one recorded video: an X5 web view plays the page whose address comes in the launching
 * intent, and native views around it show the title, intro, slides, related videos, reward and
 * share avatars, comments, and favorite and like state. Loading is a chain: update() fetches the
 * detail, updateIsTask() adds the homework flag, and setData() fills every view from the shared
 * data field. Favoriting, liking, rewarding and comment liking each call update() again, so the
 * counts shown are refreshed from the server rather than edited locally. The page reports pay or
 * access problems through MyWebViewClient, which opens the matching dialogs. MyWebChromeClient
 * moves the video into a landscape fullscreen container with its own overlay, and one touch
 * listener drives brightness and volume swipes and a timed overlay hide in both modes, choosing
 * views by isScreen.
 */
package com.alritia.control.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.eldetec.android.x5weblib.X5WebView;
import com.socks.library.KLog;
import com.alritia.R;
import com.alritia.adapter.CommentAdapter;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.bo.VideoBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.dialog.BaoZiDialog;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.dialog.WaitDialog;
import com.alritia.entity.VideoData;
import com.alritia.utils.BrightnessUtil;
import com.alritia.utils.DialogUtil;
import com.alritia.utils.HttpUrl;
import com.alritia.utils.KgWebViewClient;
import com.alritia.view.MyListView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state lives in fields shared by callbacks. data stays null until the first detail request
 * succeeds, and the click, touch and web callbacks read it, so they assume loading has finished.
 */
public class VODActivity extends BaseActivity {

    /**
     * Message codes for handler: REFRESH carries a BaoZi amount in arg1, and PRAISE carries a
     * comment index in arg1.
     */
    public static final int REFRESH = 1;
    public static final int ERROR = 0;
    public static final int PRAISE = 2;

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the activity.
     * Besides the message codes it also times the overlay hide through moreRun in onTouchListener.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    // arg1 is passed to rewardVideoLive as a decimal string.
                    rewardBaoZi(msg.arg1); // 打赏
                    break;
                case PRAISE:
                    // arg1 indexes dataList, so it must be a valid position in the list as setData
                    // last filled it.
                    commentPraise(msg.arg1); // 点赞
                    break;
            }
        }
    };

    private static final String TAG = "VODActivity";
    /**
     * Intent extra keys: startIntent writes both, and initX5WebView, update and the pay dialog
     * read them back.
     */
    private static final String URL = "url";
    private static final String ID = "id";

    @FindViewById(id = R.id.x5WebView)
    private X5WebView x5WV;

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.share)
    private ImageButton shareIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.intro)
    private TextView introTV;
    @FindViewById(id = R.id.onLayout)
    private LinearLayout onLL;
    @FindViewById(id = R.id.onImg)
    private ImageView onIV;
    @FindViewById(id = R.id.onTxt)
    private TextView onTV;

    @FindViewById(id = R.id.task)
    private TextView taskTV;
    @FindViewById(id = R.id.reward)
    private TextView rewardTV;

    @FindViewById(id = R.id.reward_first_head_portrait)
    private UploadSingleView mRewardFirstHeadPortrait;
    @FindViewById(id = R.id.reward_second_head_portrait)
    private UploadSingleView mRewardSecondHeadPortrait;
    @FindViewById(id = R.id.reward_third_head_portrait)
    private UploadSingleView mRewardThirdHeadPortrait;
    @FindViewById(id = R.id.reward_fourth_head_portrait)
    private UploadSingleView mRewardFourthHeadPortrait;
    @FindViewById(id = R.id.reward_fifth_head_portrait)
    private UploadSingleView mRewardFifthHeadPortrait;
    @FindViewById(id = R.id.reward_more)
    private ImageView mRewardMore;

    @FindViewById(id = R.id.reward_first_head_portrait_bg)
    private ImageView mRewardFirstHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.reward_second_head_portrait_bg)
    private ImageView mRewardSecondHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.reward_third_head_portrait_bg)
    private ImageView mRewardThirdHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.reward_fourth_head_portrait_bg)
    private ImageView mRewardFourthHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.reward_fifth_head_portrait_bg)
    private ImageView mRewardFifthHeadPortraitBg; // 铁杆会员背景

    @FindViewById(id = R.id.pptLayout)
    private LinearLayout pptLL;
    @FindViewById(id = R.id.left)
    private ImageButton leftIBtn;
    @FindViewById(id = R.id.photo)
    private UploadSingleView photoUSV;
    @FindViewById(id = R.id.right)
    private ImageButton rightIBtn;
    @FindViewById(id = R.id.ppt_position)
    private TextView pptPositionTV;

    @FindViewById(id = R.id.videoLayout)
    private LinearLayout videoLL;

    @FindViewById(id = R.id.comment)
    private ImageView commentIV;
    @FindViewById(id = R.id.lookComment)
    private TextView lookCommentTV;
    @FindViewById(id = R.id.commentList)
    private MyListView commentMLV;

    @FindViewById(id = R.id.moreLayout)
    private RelativeLayout moreRL;
    @FindViewById(id = R.id.brightnessLayout)
    private LinearLayout brightnessLL;
    @FindViewById(id = R.id.brightness)
    private ProgressBar brightnessPB;
    @FindViewById(id = R.id.volumeLayout)
    private LinearLayout volumeLL;
    @FindViewById(id = R.id.volume)
    private ProgressBar volumePB;

    private ImageButton videoMoreBackIBtn;
    private ImageButton videoMoreCollectIBtn;
    private ImageButton videoMoreShareIBtn;
    private RelativeLayout videoMoreRL;
    private LinearLayout videoMoreBrightnessLL;
    private ProgressBar videoMoreBrightnessPB;
    private LinearLayout videoMoreVolumeLL;
    private ProgressBar videoMoreVolumePB;

    @FindViewById(id = R.id.videoMoreLayout)
    private LinearLayout videoMoreLL;

    @FindViewById(id = R.id.collectLayout)
    private LinearLayout collectLL;
    @FindViewById(id = R.id.commentLayout)
    private LinearLayout commentLL;
    @FindViewById(id = R.id.shareLayout)
    private LinearLayout shareLL;
    @FindViewById(id = R.id.praiseLayout)
    private LinearLayout praiseLL;
    @FindViewById(id = R.id.praiseImg)
    private ImageView praiseIV;
    @FindViewById(id = R.id.collectImg)
    private ImageView collectIV;
    @FindViewById(id = R.id.praiseTxt)
    private TextView praiseTV;
    @FindViewById(id = R.id.collectTxt)
    private TextView collectTV;
    @FindViewById(id = R.id.commentTxt)
    private TextView commentTV;
    @FindViewById(id = R.id.shareNum)
    private TextView shareNumTV;

    @FindViewById(id = R.id.share_first_head_portrait)
    private UploadSingleView mShareFirstHeadPortrait;
    @FindViewById(id = R.id.share_second_head_portrait)
    private UploadSingleView mShareSecondHeadPortrait;
    @FindViewById(id = R.id.share_third_head_portrait)
    private UploadSingleView mShareThirdHeadPortrait;
    @FindViewById(id = R.id.share_fourth_head_portrait)
    private UploadSingleView mShareFourthHeadPortrait;
    @FindViewById(id = R.id.share_fifth_head_portrait)
    private UploadSingleView mShareFifthHeadPortrait;

    @FindViewById(id = R.id.share_first_head_portrait_bg)
    private ImageView mShareFirstHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.share_second_head_portrait_bg)
    private ImageView mShareSecondHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.share_third_head_portrait_bg)
    private ImageView mShareThirdHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.share_fourth_head_portrait_bg)
    private ImageView mShareFourthHeadPortraitBg; // 铁杆会员背景
    @FindViewById(id = R.id.share_fifth_head_portrait_bg)
    private ImageView mShareFifthHeadPortraitBg; // 铁杆会员背景

    /**
     * True while the intro is expanded; only the onLayout click flips it.
     */
    private boolean isOn;
    /**
     * Index of the slide shown in photoUSV. Each setData that finds slides sets it back to 0, and
     * the left and right clicks keep it within 0 to size minus 1.
     */
    private int position;
    private WaitDialog waitDialog;

    private VideoData data;
    private List<VideoData.CommentListBean> dataList = new ArrayList<>();
    private CommentAdapter adapter;
    private ShareDialog shareDialog;

    private BaoZiDialog baoZiDialog;

    private HintDialog noPermissionDialog;
    private HintDialog baoZiPayDialog;
    private HintDialog baoZiBuyDialog;

    /**
     * Half of this width splits the swipe area: a touch that starts on the left changes
     * brightness, and one on the right changes volume.
     */
    private int screenWidth;
    private AudioManager volumeManager;
    /**
     * Window brightness as the swipe code tracks it, moved in steps of 10 and clamped to 0..255.
     */
    private int screenBrightness;
    /**
     * Read once in init. After that, volumeCurrent changes only through swipes, so volume changes
     * made elsewhere are not seen until the activity is created again.
     */
    private int volumeMax;
    private int volumeCurrent;

    /**
     * Fullscreen state: the holder added to the decor view, the callback that releases the page's
     * video view, and that view itself. A non-null xCustomView means fullscreen is showing.
     */
    private FullscreenHolder fullscreenContainer;
    private IX5WebChromeClient.CustomViewCallback xCustomViewCallback;
    private View xCustomView;
    private MyWebChromeClient xWebChromeClient;

    /**
     * True between onShowCustomView and onHideCustomView. It chooses whether touch feedback goes
     * to the fullscreen overlay views or to the views in the page layout.
     */
    private boolean isScreen;

    /**
     * Set when moreRun is posted and cleared when it runs, so a new touch knows it can cancel a
     * pending hide.
     */
    private boolean isRun;

    /**
     * The int overload only converts the id to a string. Both forms put the id in the extras and
     * also build the page address from it with the cached user's access token, so a user must be
     * cached before calling.
     */
    public static void startIntent(Context context, int id) {
        startIntent(context, String.valueOf(id));
    }

    public static void startIntent(Context context, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("id", id);
        Intent intent = new Intent(context, VODActivity.class);
        intent.putExtra(ID, String.valueOf(id));
        intent.putExtra(URL, HttpUrl.getH5Url("https://api.vod-app.example/video/play.htm", params));
        context.startActivity(intent);
    }

    /**
     * Same extras as startIntent, but started for a result with request code 0.
     */
    public static void startIntentResult(Activity activity, int id) {
        startIntentResult(activity, String.valueOf(id));
    }

    public static void startIntentResult(Activity activity, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("id", id);
        Intent intent = new Intent(activity, VODActivity.class);
        intent.putExtra(ID, String.valueOf(id));
        intent.putExtra(URL, HttpUrl.getH5Url("https://api.vod-app.example/video/play.htm", params));
        activity.startActivityForResult(intent, 0);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar, and keep-screen-on stops the display from sleeping
        // while a video is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_vod);

        // Order matters. init reads screen and audio values and creates waitDialog, which update
        // shows. initView and initX5WebView need the views from setContentView. update runs last
        // and starts the detail request while the page loads.
        init();
        initView();
        initX5WebView();
        update();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the share SDK first so its share callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // When a child screen returns result code 1, the permission prompt closes if it is showing
        // and the whole detail is loaded again.
        if (resultCode == 1) {
            if (noPermissionDialog != null) {
                if (noPermissionDialog.isShowing()) {
                    noPermissionDialog.dismissDialog();
                }
            }
            update();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the web view's lifecycle in step with the activity.
        x5WV.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        x5WV.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A blank page is loaded and loading stopped, then both clients are detached before
        // destroy so no page callback reaches this activity. The field is set to null, so nothing
        // may use x5WV after this point.
        x5WV.loadUrl("about:blank");
        x5WV.stopLoading();
        x5WV.setWebChromeClient(null);
        x5WV.setWebViewClient(null);
        x5WV.destroy();
        x5WV = null;
    }

    @SuppressWarnings("NullableProblems")
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen if the video is there and consumes the key. Otherwise it
        // blanks the page and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            } else {
                x5WV.loadUrl("about:blank");
                finish();
            }
        }
        // Other keys, and back after finish, return false so default handling still runs.
        return false;
    }

    private void init() {
        // Width, brightness and volume are read only once here; onConfigurationChanged does not
        // read them again, so screenWidth keeps the value from creation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        volumeManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        screenWidth = dm.widthPixels;
        screenBrightness = BrightnessUtil.getScreenBrightness(mActivity);
        volumeMax = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeCurrent = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Must exist before update first runs, since update shows it straight away.
        waitDialog = new WaitDialog(mActivity);
    }

    private void initView() {
        // Every clickable view shares the one listener, which dispatches on view id.
        backIBtn.setOnClickListener(listener);
        shareIBtn.setOnClickListener(listener);

        onLL.setOnClickListener(listener);

        taskTV.setOnClickListener(listener);
        rewardTV.setOnClickListener(listener);

        leftIBtn.setOnClickListener(listener);
        rightIBtn.setOnClickListener(listener);

        commentIV.setOnClickListener(listener);
        lookCommentTV.setOnClickListener(listener);

        collectLL.setOnClickListener(listener);
        commentLL.setOnClickListener(listener);
        shareLL.setOnClickListener(listener);
        praiseLL.setOnClickListener(listener);
    }

    private void initX5WebView() {
        // Kept in a field because hideCustomView calls onHideCustomView on it directly.
        xWebChromeClient = new MyWebChromeClient();

        // JavaScript is on for the player page. Wide viewport and overview mode fit the page to
        // the screen width.
        x5WV.getSettings().setJavaScriptEnabled(true);
        x5WV.getSettings().setBuiltInZoomControls(false);
        x5WV.getSettings().setUseWideViewPort(true);
        x5WV.getSettings().setLoadWithOverviewMode(true);
        x5WV.setWebViewClient(new MyWebViewClient());
        x5WV.setWebChromeClient(xWebChromeClient);
        // Touches on the page feed the brightness and volume gestures. The listener returns false,
        // so the page still receives every event.
        x5WV.setOnTouchListener(onTouchListener);

        // 视频地址
        x5WV.loadUrl(getIntent().getStringExtra(URL));
    }

    @SuppressLint("InflateParams")
    private View getVideoMoreView() {
        View videoMoreView = mInflater.inflate(R.layout.view_video_more, null);

        videoMoreRL = videoMoreView.findViewById(R.id.moreLayout);
        videoMoreBackIBtn = videoMoreView.findViewById(R.id.back);
        videoMoreCollectIBtn = videoMoreView.findViewById(R.id.collect);
        videoMoreShareIBtn = videoMoreView.findViewById(R.id.share);
        videoMoreBrightnessLL = videoMoreView.findViewById(R.id.brightnessLayout);
        videoMoreBrightnessPB = videoMoreView.findViewById(R.id.brightness);
        videoMoreVolumeLL = videoMoreView.findViewById(R.id.volumeLayout);
        videoMoreVolumePB = videoMoreView.findViewById(R.id.volume);

        videoMoreBackIBtn.setOnClickListener(listener);
        videoMoreCollectIBtn.setOnClickListener(listener);
        videoMoreShareIBtn.setOnClickListener(listener);

        // isFavorite "y" shows the filled icon; null, empty or any other value shows the white
        // outline.
        if (!TextUtils.isEmpty(data.getIsFavorite())) {
            if (data.getIsFavorite().equals("y")) {
                videoMoreCollectIBtn.setImageResource(R.mipmap.collect_big_t);
            } else {
                videoMoreCollectIBtn.setImageResource(R.mipmap.collect_big_white);
            }
        } else {
            videoMoreCollectIBtn.setImageResource(R.mipmap.collect_big_white);
        }

        return videoMoreView;
    }

    /**
     * First step of loading: shows the wait dialog and fetches the detail by the id extra. On
     * failure it closes the dialog, reports the error and finishes the activity. On success
     * updateIsTask continues and closes the dialog.
     */
    private void update() {
        waitDialog.show();
        VideoBo.videoDetail(getIntent().getStringExtra(ID), new NewResultCallBack() {

            @Override
            public void onResultSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    data = result.getObj(VideoData.class);
                    updateIsTask();
                } else {
                    waitDialog.dismiss();
                    result.printErrorMsg();
                    finish();
                }
            }
        });
    }

    /**
     * Second step: asks whether homework has been submitted for this video, stores the answer in
     * data, then draws. A failure here also finishes the activity.
     */
    private void updateIsTask() {
        LiveBo.busyworkCheckSubmit(String.valueOf(data.getId()), new NewResultCallBack() {

            @Override
            public void onResultSuccess(int code, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    data.setIsTask(result.getData());
                    setData();
                } else {
                    result.printErrorMsg();
                    finish();
                }
            }
        });
    }

    /**
     * Fills the native views from data. It runs once per update, so each section overwrites or
     * resets what it shows instead of adding to it.
     */
    private void setData() {
        titleTV.setText(data.getTitle());
        introTV.setText(data.getDescription());

        // The line count is only known after layout, so the check is posted. The GONE test means
        // the collapse happens only on the first load, and later refreshes leave an expanded intro
        // alone. Example: a 5-line intro is cut to 3 lines and the expand toggle appears.
        introTV.post(new Runnable() {
            @Override
            public void run() {
                if (onLL.getVisibility() == View.GONE && introTV.getLineCount() > 3) {
                    introTV.setMaxLines(3);
                    onLL.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only "livetorecord" videos show the homework button.
        if (data.getType().equals("livetorecord")) {
            taskTV.setVisibility(View.VISIBLE);
        } else {
            taskTV.setVisibility(View.GONE);
        }

        setRewardHP(data.getRewardList());

        setVideoMore(data.getCourseVideoList());

        // With no slides the slide area is left unchanged. With slides, the first one shows and
        // the counter starts at 1; for example, 4 slides gives "1/4".
        if (data.getPptPicUrls() == null || data.getPptPicUrls().size() == 0) {
        } else {
            position = 0;
            pptLL.setVisibility(View.VISIBLE);
            photoUSV.setImageData(data.getPptPicUrls().get(position));
            pptPositionTV.setText(position + 1 + "/" + data.getPptPicUrls().size());
        }

        // dataList is the adapter's backing list, so it is cleared and refilled in place rather
        // than replaced.
        dataList.clear();
        if (data.getCommentList() == null || data.getCommentList().size() == 0) {
        } else {
            dataList.addAll(data.getCommentList());
        }

        // The adapter is created on the first fill; later refreshes only notify it.
        if (adapter == null) {
            adapter = new CommentAdapter(mActivity, mInflater, dataList);
            commentMLV.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


        setShareHP(data.getShareList());
        shareNumTV.setText("共" + data.getShareNum() + "人分享");

        // videoMoreCollectIBtn is null until fullscreen has been shown once, which is why each
        // branch checks it.
        if (!TextUtils.isEmpty(data.getIsFavorite())) {
            if (data.getIsFavorite().equals("y")) {
                if (videoMoreCollectIBtn != null) {
                    videoMoreCollectIBtn.setImageResource(R.mipmap.collect_big_t);
                }
                collectIV.setImageResource(R.mipmap.collect_big_t);
                collectTV.setText("已收藏");
                collectTV.setTextColor(getResources().getColor(R.color.login));
            } else {
                if (videoMoreCollectIBtn != null) {
                    videoMoreCollectIBtn.setImageResource(R.mipmap.collect_big_white);
                }
                collectIV.setImageResource(R.mipmap.collect_big_f);
                collectTV.setText("收藏");
                collectTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
            }
        } else {
            if (videoMoreCollectIBtn != null) {
                videoMoreCollectIBtn.setImageResource(R.mipmap.collect_big_white);
            }
            collectIV.setImageResource(R.mipmap.collect_big_f);
            collectTV.setText("收藏");
            collectTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
        }
        commentTV.setText(String.valueOf(data.getCommentNum()));
        praiseTV.setText(String.valueOf(data.getLikes()));
        // Same three-way rule as the favorite state: only "y" shows the filled like icon.
        if (!TextUtils.isEmpty(data.getIsLike())) {
            if (data.getIsLike().equals("y")) {
                praiseIV.setImageResource(R.mipmap.praise_big_t);
                praiseTV.setTextColor(getResources().getColor(R.color.login));
            } else {
                praiseIV.setImageResource(R.mipmap.praise_big_f);
                praiseTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
            }
        } else {
            praiseIV.setImageResource(R.mipmap.praise_big_f);
            praiseTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
        }
    }

    /**
     * Returns true as soon as the cached user's role is in the video's access list. Otherwise it
     * joins a label for each role with "/" and shows a prompt to buy membership, returning false.
     * Example: ["student", "pontil"] with a "free" user gives "学生会员/铁杆会员". Roles outside the four
     * cases still add a separator but no label. An empty list gives an empty label and the prompt.
     */
    public boolean showNoPermissionDialog() {
        String owner = "";
        // This local shadows the slide-index field; it only counts roles already seen so the
        // separator is skipped before the first one.
        int position = 0;
        for (String accessRole : data.getAccessRole()) {
            if (accessRole.equals(UserCache.getUser().getRole())) {
                return true;
            }
            if (position != 0) {
                owner = owner + "/";
            }
            position++;
            switch (accessRole) {
                case "free":
                    owner = owner + "路人甲";
                    break;
                case "student":
                    owner = owner + "学生会员";
                    break;
                case "ordinary":
                    owner = owner + "会员";
                    break;
                case "pontil":
                    owner = owner + "铁杆会员";
                    break;
            }
        }

        // A new dialog replaces the field on every call, and onActivityResult dismisses whichever
        // one is stored last.
        noPermissionDialog = new HintDialog(mActivity, "提示",
                "该内容仅限" + owner + "查看，是否前往购买会员？", "前往购买", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("accessToken", UserCache.getUser().getAccessToken());
                params.put("h5Version", InitCache.getInit().getH5Version());
                // Started for a result, so the code it returns reaches onActivityResult.
                WebActivity.startIntentResult(mActivity, "购买会员", HttpUrl.getH5Url("https://api.vod-app.example/my/buy_member.htm", params));
            }
        });
        noPermissionDialog.showDialog();

        return false;
    }

    /**
     * Asks the user to pay the video's price to continue watching. The dialog is created on the
     * first call and reused, so its message keeps the price read at that time.
     */
    public void showBaoZiPayDialog() {
        if (baoZiPayDialog == null) {
            baoZiPayDialog = new HintDialog(mActivity, "包子支付",
                    "免费时长已播完，继续看需要支付" + data.getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pays for this video with type "video". On success the dialog closes and the
                    // original page address is loaded again.
                    AlriTiaBo.browsePay(String.valueOf(data.getId()), "video", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int code, Result result) {
                            if (result.isSuccess()) {
                                baoZiPayDialog.dismissDialog();

                                x5WV.loadUrl(getIntent().getStringExtra(URL));
                            } else {
                                // This return code leads to the recharge prompt; any other failure
                                // only reports its message.
                                if (result.getRetCode().equals("40011")) {
                                    showBaoZiBuyDialog();
                                } else {
                                    result.printErrorMsg();
                                }
                            }
                        }
                    });
                }
            });
        }
        baoZiPayDialog.showDialog();
    }

    /**
     * Created once and reused. Its button closes the dialog before opening the recharge page.
     */
    public void showBaoZiBuyDialog() {
        if (baoZiBuyDialog == null) {
            baoZiBuyDialog = new HintDialog(mActivity, "包子不足",
                    "您当前的包子数量不足，是否前往充值？", "前往充值", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baoZiBuyDialog.dismissDialog();
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", UserCache.getUser().getAccessToken());
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "充值", HttpUrl.getH5Url("https://api.vod-app.example/recharge/create_record.htm", params));
                }
            });
        }
        baoZiBuyDialog.showDialog();
    }

    /**
     * Fills up to five reward slots from the list and puts a "more" tile in the first unused slot;
     * each filled slot then overwrites the tile placed in it by the step before. Example: 2
     * rewards fill slots 1 and 2, put the tile in slot 3, and leave slots 4 and 5 untouched. With
     * 0 rewards only slot 1 gets the tile, and with 5 or more the separate more icon is shown
     * instead. The parameter shadows the data field.
     */
    private void setRewardHP(List<VideoData.RewardListBean> data) {
        if (data == null || data.size() == 0) {
            setMore(mRewardFirstHeadPortrait);
        } else {
            int size = data.size();
            if (size > 0) {
                mRewardFirstHeadPortrait.setImageData(Window.toPx(50F), data.get(0).getAvatarUrl());
                mRewardFirstHeadPortrait.setOnClickListener(listener);
                // The ring behind an avatar is shown only for the "pontil" role; it is made
                // INVISIBLE rather than GONE so the layout keeps its space.
                mRewardFirstHeadPortraitBg.setVisibility(data.get(0).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
                setMore(mRewardSecondHeadPortrait);
            }
            if (size > 1) {
                mRewardSecondHeadPortrait.setImageData(Window.toPx(50F), data.get(1).getAvatarUrl());
                mRewardSecondHeadPortrait.setOnClickListener(listener);
                mRewardSecondHeadPortraitBg.setVisibility(data.get(1).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
                setMore(mRewardThirdHeadPortrait);
            }
            if (size > 2) {
                mRewardThirdHeadPortrait.setImageData(Window.toPx(50F), data.get(2).getAvatarUrl());
                mRewardThirdHeadPortrait.setOnClickListener(listener);
                mRewardThirdHeadPortraitBg.setVisibility(data.get(2).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
                setMore(mRewardFourthHeadPortrait);
            }
            if (size > 3) {
                mRewardFourthHeadPortrait.setImageData(Window.toPx(50F), data.get(3).getAvatarUrl());
                mRewardFourthHeadPortrait.setOnClickListener(listener);
                mRewardFourthHeadPortraitBg.setVisibility(data.get(3).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
                setMore(mRewardFifthHeadPortrait);
            }
            if (size > 4) {
                mRewardFifthHeadPortrait.setImageData(Window.toPx(50F), data.get(4).getAvatarUrl());
                mRewardFifthHeadPortrait.setOnClickListener(listener);
                mRewardFifthHeadPortraitBg.setVisibility(data.get(4).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
                mRewardMore.setVisibility(View.VISIBLE);
                mRewardMore.setOnClickListener(listener);
            }
        }
    }

    private void setMore(UploadSingleView usv) {
        usv.setImageData(Window.toPx(50F), "drawable://" + R.mipmap.pontil_more);
        usv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 前往全部打赏
                Map<String, String> params = new HashMap<>();
                params.put("accessToken", UserCache.getUser().getAccessToken());
                params.put("videoId", String.valueOf(data.getId()));
                params.put("h5Version", InitCache.getInit().getH5Version());
                WebActivity.startIntent(mActivity, "全部打赏", HttpUrl.getH5Url("https://api.vod-app.example/reward/video/list.htm", params));
            }
        });
    }

    /**
     * Rebuilds the related-video row. With a null or empty list the section is hidden and the old
     * items are left in videoLL; otherwise the row is cleared and one item is inflated for each
     * entry.
     */
    private void setVideoMore(final List<VideoData.CourseVideoListBean> videoList) {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Window.toPx(10F), 0, 0, 0);

        if (videoList == null || videoList.size() == 0) {
            videoMoreLL.setVisibility(View.GONE);
        } else {
            videoMoreLL.setVisibility(View.VISIBLE);
            videoLL.removeAllViews();
            for (int i = 0; i < videoList.size(); i++) {
                @SuppressLint("InflateParams")
                View view = mInflater.inflate(R.layout.item_video_more, null);
                // Every item after the first gets a 10 dp left margin; the first keeps the default
                // parameters so the row starts flush.
                if (i != 0) {
                    view.setLayoutParams(layoutParams);
                }
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DialogUtil's check decides access for the related video's roles; only
                        // when it returns true is the detail screen opened.
                        if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, videoList.get(finalI).getAccessRole())) {
                            VodDetailActivity.startActivity(mActivity, videoList.get(finalI).getId());
                        }
                    }
                });

                ImageView photo = view.findViewById(R.id.photo);
                TextView titleTV = view.findViewById(R.id.title);
                GeekBitmap.display(photo, videoList.get(i).getPic());
                titleTV.setText(videoList.get(i).getTitle());

                videoLL.addView(view);
            }
        }

    }

    /**
     * Like setRewardHP but without a more tile: up to five share avatars are filled, and an empty
     * list leaves every slot as it was.
     */
    private void setShareHP(List<VideoData.ShareListBean> data) {
        if (data == null || data.size() == 0) {
        } else {
            int size = data.size();
            if (size > 0) {
                mShareFirstHeadPortrait.setImageData(Window.toPx(50F), data.get(0).getAvatarUrl());
                mShareFirstHeadPortrait.setOnClickListener(listener);
                mShareFirstHeadPortraitBg.setVisibility(data.get(0).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
            }
            if (size > 1) {
                mShareSecondHeadPortrait.setImageData(Window.toPx(50F), data.get(1).getAvatarUrl());
                mShareSecondHeadPortrait.setOnClickListener(listener);
                mShareSecondHeadPortraitBg.setVisibility(data.get(1).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
            }
            if (size > 2) {
                mShareThirdHeadPortrait.setImageData(Window.toPx(50F), data.get(2).getAvatarUrl());
                mShareThirdHeadPortrait.setOnClickListener(listener);
                mShareThirdHeadPortraitBg.setVisibility(data.get(2).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
            }
            if (size > 3) {
                mShareFourthHeadPortrait.setImageData(Window.toPx(50F), data.get(3).getAvatarUrl());
                mShareFourthHeadPortrait.setOnClickListener(listener);
                mShareFourthHeadPortraitBg.setVisibility(data.get(3).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
            }
            if (size > 4) {
                mShareFifthHeadPortrait.setImageData(Window.toPx(50F), data.get(4).getAvatarUrl());
                mShareFifthHeadPortrait.setOnClickListener(listener);
                mShareFifthHeadPortraitBg.setVisibility(data.get(4).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The toast wording uses the state from before the toggle, since data still holds the old
     * detail until update returns. Example: isFavorite "y" means this call removed the favorite.
     */
    private void collect() {
        VideoBo.favoriteVideo(String.valueOf(data.getId()), new NewResultCallBack() {

            @Override
            public void onResultSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    if ("y".equals(data.getIsFavorite())) {
                        PrintUtil.toastMakeText("取消收藏");
                    } else {
                        PrintUtil.toastMakeText("收藏成功");
                    }
                    update();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * The dialog is built once from the first loaded detail and reused; later detail changes do
     * not reach it.
     */
    private void share() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(mActivity, data.getShareUrl(), data.getTitle(), data.getDescription(), new UMImage(mActivity, data.getPic()), 1, data.getId());
        }
        shareDialog.show();
    }

    private void praise() {
        VideoBo.likeVideo(String.valueOf(data.getId()), new NewResultCallBack() {

            @Override
            public void onResultSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    if ("y".equals(data.getIsLike())) {
                        PrintUtil.toastMakeText("取消点赞");
                    } else {
                        PrintUtil.toastMakeText("点赞成功");
                    }
                    update();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Sends a BaoZi reward for this video. Success reloads the detail so the reward avatars
     * update; any failure goes to DialogUtil's buy dialog along with the result.
     */
    private void rewardBaoZi(int num) {
        LiveBo.rewardVideoLive(String.valueOf(data.getId()), String.valueOf(num), new NewResultCallBack() {

            @Override
            public void onResultSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("打赏成功");
                    update();
                } else {
                    DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
                }
            }
        });
    }

    /**
     * Toggles the like on the comment at this index. The toast reads that comment's state before
     * the change, then the detail is reloaded.
     */
    private void commentPraise(final int position) {
        VideoBo.likeVideoComment(String.valueOf(data.getId()), String.valueOf(dataList.get(position).getId()), new NewResultCallBack() {

            @Override
            public void onResultSuccess(int code, Result result) {
                if (!result.isSuccess()) {
                    result.printErrorMsg();
                    return;
                }
                if (dataList.get(position).getIsLike().equals("y")) {
                    PrintUtil.toastMakeText("取消点赞");
                } else {
                    PrintUtil.toastMakeText("点赞成功");
                }
                update();
            }
        });
    }

    /**
     * Fullscreen is showing exactly while xCustomView is set.
     */
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    /**
     * Leaves fullscreen through the chrome client, then also asks for portrait.
     */
    public void hideCustomView() {
        xWebChromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Receives the page's reports as parsed parameters and turns the "reason" value into native
     * dialogs.
     */
    private class MyWebViewClient extends KgWebViewClient {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every certificate error cancels the load instead of continuing.
            sslErrorHandler.cancel();
        }

        @Override
        public void onShouldOverrideUrlLoading(WebView view, String url, Map<String, String> params) {
            // Both reasons read the lecture's detail: until it has come, the page's report is dropped.
            if (data != null && !TextUtils.isEmpty(params.get("reason"))) {
                // "notpay" always opens the pay prompt. "invisible" first checks the role and
                // opens the membership prompt when access is refused.
                switch (params.get("reason")) {
                    case "notpay":
                        showBaoZiPayDialog();
                        break;
                    case "invisible":
                        if (showNoPermissionDialog()) {
                            // After access is granted, the pay prompt follows only when the video
                            // is marked unpaid ("n") and its price is not "0", both compared
                            // ignoring case.
                            if ("n".equalsIgnoreCase(data.getIsPay()) && !"0".equalsIgnoreCase(data.getPrice())) {
                                showBaoZiPayDialog();
                            }
                        }
                        break;
                }
            }
        }

    }

    @SuppressWarnings("NullableProblems")
    private class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Touches are copied to the gesture listener before the children get them, so swipes
            // and taps work over the fullscreen video too. Interception stays as the superclass
            // decides.
            onTouchListener.onTouch(fullscreenContainer, ev);
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Handles the page's requests to enter and leave fullscreen and supplies its loading view.
     */
    private class MyWebChromeClient extends WebChromeClient {

        private View xProgressVideo;

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            KLog.d(TAG, "onShowCustomView");
            // If fullscreen is already showing, the new request is released at once.
            if (xCustomView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }

            isScreen = true;

            // Orientation is only changed when it differs, which avoids a needless request.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            fullscreenContainer = new VODActivity.FullscreenHolder(mActivity);
            fullscreenContainer.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The overlay sits above the video in the same frame, and both fill it; building it
            // reads data.
            fullscreenContainer.addView(getVideoMoreView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            decor.addView(fullscreenContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Stored last; from here on inCustomView() is true and back leaves fullscreen.
            xCustomView = view;
            xCustomViewCallback = customViewCallback;
        }

        @Override
        public void onHideCustomView() {
            KLog.d(TAG, "onHideCustomView");
            // A hide without an earlier show is ignored.
            if (xCustomView == null)//不是全屏播放状态
                return;

            isScreen = false;

            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            // The container is removed before the fields are cleared, and the page is told last
            // that its view has been released.
            decor.removeView(fullscreenContainer);

            xCustomView.setVisibility(View.GONE);
            fullscreenContainer = null;
            xCustomView = null;
            xCustomViewCallback.onCustomViewHidden();
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for every later request.
            if (xProgressVideo == null) {
                xProgressVideo = mInflater.inflate(R.layout.video_loading_progress, null);
            }
            return xProgressVideo;
        }
    }

    /**
     * One click handler for every button, dispatched on view id. Fullscreen overlay buttons share
     * ids with the page buttons, so they do the same things.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Common parameters for the web pages opened below; data must be loaded, since its id
            // is read on every click.
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("videoId", String.valueOf(data.getId()));
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.share:
                    share();
                    break;
                case R.id.onLayout:
                    // Expanded shows up to 100 lines; collapsed goes back to the 3 set by setData.
                    if (isOn) {
                        isOn = false;
                        introTV.setMaxLines(3);
                        onTV.setText("展开");
                        onIV.setImageResource(R.mipmap.on);
                    } else {
                        isOn = true;
                        introTV.setMaxLines(100);
                        onTV.setText("收起");
                        onIV.setImageResource(R.mipmap.off);
                    }
                    break;
                case R.id.task:
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    // "y" means homework was already submitted, so the list opens; otherwise the
                    // submit page is opened for a result, and a result code of 1 refreshes the
                    // detail.
                    if (data.getIsTask().equals("y")) { // 查看作业
                        WebActivity.startIntent(mActivity, "查看作业", HttpUrl.getH5Url("https://api.vod-app.example/busywork/list.htm", params));
                    } else { // 交作业
                        WebActivity.startIntentResult(mActivity, "交作业", HttpUrl.getH5Url("https://api.vod-app.example/busywork/to_edit.htm", params));
                    }
                    break;
                case R.id.reward:
                    // Created once with this video's id; the reward amount is chosen in that
                    // dialog.
                    if (baoZiDialog == null) {
                        baoZiDialog = new BaoZiDialog(mActivity, data.getId());
                    }
                    baoZiDialog.show();
                    break;
                case R.id.left:
                    // Bounded moves through the slides. Example: with 3 slides at index 2, right
                    // does nothing and left shows "2/3".
                    if (position > 0) {
                        position--;
                        photoUSV.setImageData(data.getPptPicUrls().get(position));
                        pptPositionTV.setText((position + 1) + "/" + data.getPptPicUrls().size());
                    }
                    break;
                case R.id.right:
                    if (position < data.getPptPicUrls().size() - 1) {
                        position++;
                        photoUSV.setImageData(data.getPptPicUrls().get(position));
                        pptPositionTV.setText((position + 1) + "/" + data.getPptPicUrls().size());
                    }
                    break;
                case R.id.comment:
                    WebActivity.startIntent(mActivity,"全部评论",HttpUrl.getH5Url("https://api.vod-app.example/comment/video/list.htm",params));
                    break;
                case R.id.lookComment:
                    WebActivity.startIntent(mActivity,"全部评论",HttpUrl.getH5Url("https://api.vod-app.example/comment/video/list.htm",params));
                    break;
                case R.id.reward_more:
                    // 前往全部打赏
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "全部打赏", HttpUrl.getH5Url("https://api.vod-app.example/reward/video/list.htm", params));
                    break;
                // The avatar slots map to list indexes 0 to 4. Their listeners are set only for
                // slots that setRewardHP or setShareHP filled, so the index exists when a click
                // arrives.
                case R.id.reward_first_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(0).getUserId());
                    break;
                case R.id.reward_second_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(1).getUserId());
                    break;
                case R.id.reward_third_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(2).getUserId());
                    break;
                case R.id.reward_fourth_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(3).getUserId());
                    break;
                case R.id.reward_fifth_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(4).getUserId());
                    break;
                case R.id.share_first_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getShareList().get(0).getUserId());
                    break;
                case R.id.share_second_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getShareList().get(1).getUserId());
                    break;
                case R.id.share_third_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getShareList().get(2).getUserId());
                    break;
                case R.id.share_fourth_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getShareList().get(3).getUserId());
                    break;
                case R.id.share_fifth_head_portrait:
                    PersonHomePageActivity.startIntent(mActivity, data.getShareList().get(4).getUserId());
                    break;
                case R.id.collectLayout:
                    collect();
                    break;
                case R.id.commentLayout:
                    WebActivity.startIntent(mActivity,"全部评论",HttpUrl.getH5Url("https://api.vod-app.example/comment/video/list.htm",params));
                    break;
                case R.id.shareLayout:
                    share();
                    break;
                case R.id.praiseLayout:
                    praise();
                    break;
            }
        }
    };

    /**
     * Vertical swipes change brightness on the left half of the screen and volume on the right
     * half. A touch with no movement shows the overlay, and every lift hides it again after 2
     * seconds. It always returns false, so the views still get the events.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        float xDown;
        float yDown;
        float xMove;
        float yMove;
        // Y position of the last applied step; each step is measured from here, not from the down
        // point.
        float pMove;
        // Stays true only while no move has been seen since the down event, which is how a tap is
        // told apart from a swipe.
        boolean isVisibility;

        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cancels a pending hide so the overlay stays up while a new gesture runs.
                    if (isRun) {
                        handler.removeCallbacks(moreRun);
                    }
                    xDown = event.getRawX();
                    yDown = event.getRawY();
                    pMove = yDown;
                    isVisibility = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    xMove = event.getRawX();
                    yMove = event.getRawY();

                    // The side is chosen by where the touch started, so one gesture cannot switch
                    // between brightness and volume.
                    if (xDown < screenWidth / 2) {// 左侧改变亮度
                        // Only one indicator is visible at a time: the other side's indicator is
                        // hidden first.
                        if (isScreen) {
                            if (videoMoreVolumeLL.getVisibility() == View.VISIBLE) {
                                videoMoreVolumeLL.setVisibility(View.GONE);
                            }
                        } else {
                            if (volumeLL.getVisibility() == View.VISIBLE) {
                                volumeLL.setVisibility(View.GONE);
                            }
                        }
                        if (yMove < pMove) {// 亮度调大
                            // Moves under 10 px since the last step are ignored and pMove stays
                            // put, so small moves add up until they pass 10 px.
                            if (pMove - yMove < 10F) {
                                return false;
                            }
                            // Example: at 250, an upward step of 15 px gives 260, which is not
                            // below 255, so it is clamped to 255. At 5, a downward step gives 0.
                            if (screenBrightness + 10 < 255) {
                                screenBrightness += 10;
                            } else {
                                screenBrightness = 255;
                            }
                        } else {// 亮度调小
                            if (yMove - pMove < 10F) {
                                return false;
                            }
                            if (screenBrightness - 10 > 0) {
                                screenBrightness -= 10;
                            } else {
                                screenBrightness = 0;
                            }
                        }
                        BrightnessUtil.setCurWindowBrightness(mActivity, screenBrightness);

                        if (isScreen) {
                            videoMoreBrightnessLL.setVisibility(View.VISIBLE);
                            videoMoreBrightnessPB.setProgress(screenBrightness);
                        } else {
                            brightnessLL.setVisibility(View.VISIBLE);
                            brightnessPB.setProgress(screenBrightness);
                        }
                        // The step is applied, so the next one is measured from here.
                        pMove = yMove;
                    } else {// 右侧改变音量
                        if (isScreen) {
                            if (videoMoreBrightnessLL.getVisibility() == View.VISIBLE) {
                                videoMoreBrightnessLL.setVisibility(View.GONE);
                            }
                        } else {
                            if (brightnessLL.getVisibility() == View.VISIBLE) {
                                brightnessLL.setVisibility(View.GONE);
                            }
                        }
                        if (yMove < pMove) {// 音量变大
                            if (pMove - yMove < 10F) {
                                return false;
                            }
                            if (yMove < pMove - 2F) {
                                // Each step moves the music stream by one unit, clamped to
                                // 0..volumeMax, and the flag keeps the system from playing a sound
                                // or vibrating.
                                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCurrent < volumeMax ? ++volumeCurrent : volumeCurrent, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        } else {// 音量变小
                            if (yMove - pMove < 10F) {
                                return false;
                            }
                            if (yMove > pMove - 2F) {
                                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCurrent > 0 ? --volumeCurrent : volumeCurrent, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        }
                        if (isScreen) {
                            videoMoreVolumeLL.setVisibility(View.VISIBLE);
                            videoMoreVolumePB.setProgress(volumeCurrent);
                        } else {
                            volumeLL.setVisibility(View.VISIBLE);
                            volumePB.setProgress(volumeCurrent);
                        }
                        pMove = yMove;
                    }
                    // Any move, even one under the threshold before its early return, clears the
                    // tap flag; the return only skips the step.
                    isVisibility = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isScreen) {
                        if (isVisibility) {
                            // Only a tap reveals the overlay; after a swipe it stays in whatever
                            // state it was.
                            videoMoreRL.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isVisibility) {
                            moreRL.setVisibility(View.VISIBLE);
                        }
                    }
                    // Posted on every lift, so the overlay and indicators hide 2 seconds after the
                    // last touch.
                    handler.postDelayed(moreRun, 2000);
                    isRun = true;
                    break;
            }

            return false;
        }
    };

    /**
     * Hides the overlay and both indicators for the current mode and marks that no hide is
     * pending.
     */
    private Runnable moreRun = new Runnable() {

        @Override
        public void run() {
            isRun = false;
            if (isScreen) {
                videoMoreRL.setVisibility(View.GONE);
                videoMoreBrightnessLL.setVisibility(View.GONE);
                videoMoreVolumeLL.setVisibility(View.GONE);
            } else {
                moreRL.setVisibility(View.GONE);
                brightnessLL.setVisibility(View.GONE);
                volumeLL.setVisibility(View.GONE);
            }
        }
    };

}
