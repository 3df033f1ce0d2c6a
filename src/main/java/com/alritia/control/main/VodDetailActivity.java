/*
 * Shows one lecture and plays it: the detail is fetched from the server, the page is filled with
 * intro, PPT slides, reward and share avatars, comments and related lectures, and playback runs
 * through either the VOD video player (mPlayer) or an Android MediaPlayer for audio
 * (mMediaPlayer), switched by releasing one and building the other. onCreate runs init (views,
 * surface, gestures), initPlayer, update (detail fetch, then updateIsTask, then setData, then
 * userPermission), starts the once-a-second progress loop and shows a first-run guide. The seek
 * bar listener lets positions past 300000 ms through only when isPermission and isPay allow, and
 * otherwise pauses and shows a membership or payment dialog. One Handler runs the progress loop,
 * hides the overlay controls two seconds after a touch, and carries REFRESH, PRAISE and UPDATE
 * messages; onDestroy clears it and releases both players.
 */
package com.alritia.control.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.socks.library.KLog;
import com.alritia.R;
import com.alritia.adapter.CommentAdapter;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.bo.VideoBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.dialog.BaoZiDialog;
import com.alritia.dialog.GuideDialog;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.VideoData;
import com.alritia.utils.BrightnessUtil;
import com.alritia.utils.DialogUtil;
import com.alritia.utils.Formatter;
import com.alritia.utils.HttpUrl;
import com.alritia.utils.ScreenOrientationUtil;
import com.alritia.view.MyListView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程详情
 */
public class VodDetailActivity extends BaseActivity {

  /**
   * Intent extra key for the lecture id, always stored as a String so init can read it with
   * getStringExtra whichever launcher was used.
   */
  private static final String VIDEO_ID = "videoId";
  /**
   * Log tag used by the surface callbacks.
   */
  private static final String TAG = "Vod";
  /**
   * Handler message code that makes the handler call update(); the player error listener sends it,
   * and it differs from REFRESH (1) and PRAISE (2), which the same handler also serves.
   */
  private static final int UPDATE = 10;

  /**
   * Converts the int id to its String form and delegates, so the extra is always a String.
   */
  public static void startActivity(final Activity activity, int videoId) {
    startActivity(activity, String.valueOf(videoId));
  }

  /**
   * Puts no fromTag extra, so init reads null into fromTag and update() takes the courseVideoList
   * branch, because "VodDetailActivity".equalsIgnoreCase(null) is false.
   */
  public static void startActivity(final Activity activity, String videoId) {
    Intent intent = new Intent(activity, VodDetailActivity.class);
    intent.putExtra(VIDEO_ID, videoId);
    activity.startActivity(intent);
  }

  /**
   * With fromTag "VodDetailActivity", update() fetches through videoDetail instead of
   * courseVideoList; the related-lecture items built in setVideoMore launch this way.
   */
  public static void startActivity(final Activity activity, String videoId, String fromTag) {
    Intent intent = new Intent(activity, VodDetailActivity.class);
    intent.putExtra(VIDEO_ID, videoId);
    intent.putExtra("fromTag",fromTag);
    activity.startActivity(intent);
  }

  /**
   * Root of the player area; onConfigurationChanged swaps its height between full screen in
   * landscape and 213 passed through Window.toPx in portrait.
   */
  @FindViewById(id = R.id.main_layout) private RelativeLayout mMainLayout;
  @FindViewById(id = R.id.back) private ImageButton mBack;
  @FindViewById(id = R.id.left) private ImageButton mLeft;
  @FindViewById(id = R.id.right) private ImageButton mRight;
  @FindViewById(id = R.id.title) private TextView mTitle;
  /**
   * Toggles the requested orientation; audio() hides it and video() shows it again.
   */
  @FindViewById(id = R.id.screen) private ImageButton mScreen;
  @FindViewById(id = R.id.share) private ImageButton mShare;
  @FindViewById(id = R.id.photo) private ImageView mPhoto;
  @FindViewById(id = R.id.video_bg) private ImageView mVideoBg;
  @FindViewById(id = R.id.start) private ImageButton mStart;
  @FindViewById(id = R.id.current_position) private TextView mCurrentPosition;
  @FindViewById(id = R.id.seek) private SeekBar mSeek;
  @FindViewById(id = R.id.total_duration) private TextView mTotalDuration;
  @FindViewById(id = R.id.intro) private TextView mIntro;
  /**
   * Made visible only when the reward list has five or more entries; with fewer, a "more" image
   * takes the slot after the last avatar instead.
   */
  @FindViewById(id = R.id.reward_more) private ImageView mRewardMore;
  @FindViewById(id = R.id.on_txt) private TextView mOnTxt;
  @FindViewById(id = R.id.collect_txt) private TextView mCollectTxt;
  @FindViewById(id = R.id.collect_img) private ImageView mCollectImg;
  @FindViewById(id = R.id.comment) private ImageView mComment;
  /**
   * Shows dataList through the CommentAdapter created in setData.
   */
  @FindViewById(id = R.id.comment_list) private MyListView mCommentList;
  /**
   * Five fixed reward avatar slots; each matching Bg view is shown only for a rewarder whose
   * userRole is "pontil".
   */
  @FindViewById(id = R.id.reward_first_head_portrait) private ImageView mRewardFirstHeadPortrait;
  @FindViewById(id = R.id.reward_second_head_portrait) private ImageView mRewardSecondHeadPortrait;
  @FindViewById(id = R.id.reward_third_head_portrait) private ImageView mRewardThirdHeadPortrait;
  @FindViewById(id = R.id.reward_fourth_head_portrait) private ImageView mRewardFourthHeadPortrait;
  @FindViewById(id = R.id.reward_fifth_head_portrait) private ImageView mRewardFifthHeadPortrait;
  @FindViewById(id = R.id.reward_first_head_portrait_bg) private ImageView mRewardFirstHeadPortraitBg;
  @FindViewById(id = R.id.reward_second_head_portrait_bg) private ImageView mRewardSecondHeadPortraitBg;
  @FindViewById(id = R.id.reward_third_head_portrait_bg) private ImageView mRewardThirdHeadPortraitBg;
  @FindViewById(id = R.id.reward_fourth_head_portrait_bg) private ImageView mRewardFourthHeadPortraitBg;
  @FindViewById(id = R.id.reward_fifth_head_portrait_bg) private ImageView mRewardFifthHeadPortraitBg;
  /**
   * Five fixed share avatar slots, filled by setShareHP with the same "pontil" rule for their Bg
   * views.
   */
  @FindViewById(id = R.id.share_first_head_portrait) private ImageView mShareFirstHeadPortrait;
  @FindViewById(id = R.id.share_second_head_portrait) private ImageView mShareSecondHeadPortrait;
  @FindViewById(id = R.id.share_third_head_portrait) private ImageView mShareThirdHeadPortrait;
  @FindViewById(id = R.id.share_fourth_head_portrait) private ImageView mShareFourthHeadPortrait;
  @FindViewById(id = R.id.share_fifth_head_portrait) private ImageView mShareFifthHeadPortrait;
  @FindViewById(id = R.id.share_first_head_portrait_bg) private ImageView mShareFirstHeadPortraitBg;
  @FindViewById(id = R.id.share_second_head_portrait_bg) private ImageView mShareSecondHeadPortraitBg;
  @FindViewById(id = R.id.share_third_head_portrait_bg) private ImageView mShareThirdHeadPortraitBg;
  @FindViewById(id = R.id.share_fourth_head_portrait_bg) private ImageView mShareFourthHeadPortraitBg;
  @FindViewById(id = R.id.share_fifth_head_portrait_bg) private ImageView mShareFifthHeadPortraitBg;
  @FindViewById(id = R.id.praise_img) private ImageView mPraiseImg;
  @FindViewById(id = R.id.praise_txt) private TextView mPraiseTxt;
  @FindViewById(id = R.id.comment_txt) private TextView mCommentTxt;
  @FindViewById(id = R.id.more_video_layout) private LinearLayout mMoreVideoLayout;
  @FindViewById(id = R.id.more_video_add_layout) private LinearLayout mMoreVideoAddLayout;
  /**
   * Loading spinner: shown when the VOD player starts loading, hidden when loading ends or the
   * buffering percent changes.
   */
  @FindViewById(id = R.id.load) private ProgressBar mLoad;
  /**
   * Switches between video and audio playback; its text names the mode a tap will switch to.
   */
  @FindViewById(id = R.id.media) private Button mMedia;
  @FindViewById(id = R.id.on_layout) private LinearLayout mOnLayout;
  @FindViewById(id = R.id.task) private Button mTask;
  @FindViewById(id = R.id.on_img) private ImageView mOnImg;
  @FindViewById(id = R.id.share_num) private TextView mShareNum;
  @FindViewById(id = R.id.collect_layout) private LinearLayout mCollectLayout;
  @FindViewById(id = R.id.praise_layout) private LinearLayout mPraiseLayout;
  @FindViewById(id = R.id.share_layout) private LinearLayout mShareLayout;
  @FindViewById(id = R.id.comment_layout) private LinearLayout mCommentLayout;
  /**
   * Overlay controls, shown by a tap or a seek drag and hidden by moreRun two seconds after the
   * touch ends.
   */
  @FindViewById(id = R.id.more_layout) private RelativeLayout mMoreLayout;
  @FindViewById(id = R.id.video_layout) private FrameLayout mVideoLayout;
  @FindViewById(id = R.id.reward) private Button mReward;
  /**
   * Slide viewer, made visible by setData only when the detail has at least one PPT picture URL.
   */
  @FindViewById(id = R.id.ppt_layout) private LinearLayout mPptLayout;
  @FindViewById(id = R.id.ppt_position) private TextView mPptPosition;
  @FindViewById(id = R.id.look_comment) private TextView mLookComment;
  @FindViewById(id = R.id.brightness_layout) private LinearLayout mBrightnessLayout;
  @FindViewById(id = R.id.brightness) private ProgressBar mBrightness;
  @FindViewById(id = R.id.volume_layout) private LinearLayout mVolumeLayout;
  @FindViewById(id = R.id.volume) private ProgressBar mVolume;
  /**
   * Overlay shown while video is paused from the start button; tapping it resumes the VOD player
   * and hides it.
   */
  @FindViewById(id = R.id.pause) private ImageButton mPause;


  /**
   * 逻辑
   */
  private List<VideoData.CommentListBean> dataList = new ArrayList<>();
  /**
   * Detail of the current lecture, null until the first fetch succeeds and replaced by every later
   * update(); the click listener ignores all views but back while it is null.
   */
  private VideoData data;
  /**
   * Created on the first setData and bound to dataList; later refreshes only notify it, so
   * dataList must stay the same list instance.
   */
  private CommentAdapter adapter;
  private ShareDialog shareDialog;
  private String videoId;
  /**
   * Overwritten in init by the intent extra, which is null when the lecture was opened without
   * one.
   */
  private String fromTag = "VodDetailActivity";
  /**
   * Video surface built in code in init and added to mVideoLayout; both the VOD player and
   * surfaceCallback bind to its holder.
   */
  private SurfaceView mSurfaceView;
  /**
   * Video player; null while audio mode is active, and code tests which player is non-null to know
   * the current mode.
   */
  private AliyunVodPlayer mPlayer;
  /**
   * Audio player; null except in audio mode, built by initMediaPlayer and released by video() and
   * onDestroy.
   */
  private MediaPlayer mMediaPlayer;

  /**
   * Whether the start button currently means pause (true) or play (false); set by both prepared
   * listeners and cleared on completion.
   */
  private boolean isPlay;
  /**
   * Set when playback ends with no next lecture; the next start tap then refetches through
   * update() instead of resuming.
   */
  private boolean isReplay;
  private boolean isOn; // 简介是否展开
  /**
   * Last buffering percent seen, so the buffering listeners act only when the value changes.
   */
  private int buffering = 0;
  /**
   * Position in ms carried across a video/audio switch: saved from the old player before release
   * and sought to by the new player's prepared listener, 0 on first play.
   */
  private int playProgress = 0;
  /**
   * Starts true because onCreate builds the video player; changePlayType flips it before choosing
   * video() or audio().
   */
  private boolean isVideo = true;
  /**
   * Zero-based index into the PPT picture list, shown one-based, e.g. index 2 of 7 slides displays
   * "3/7".
   */
  private int position; // ppt轮播位置

  //网络状态
  private int NO = 0;
  /**
   * Return codes of getNetworkType; NO (0) is also the result for no active network and for types
   * other than mobile or Wi-Fi.
   */
  private int WIFI = 1;
  private int CM_WAP = 2;
  private int CM_NET = 3;

  /**
   * Set by userPermission when one of the lecture's access roles equals the user's role; the seek
   * listener reads it for positions past 300000 ms.
   */
  private boolean isPermission; // 用户是否有权限观看此视频
  /**
   * Set by userPermission and set true after a successful payment in the pay dialog.
   */
  private boolean isPay; // 是否支付过此视频或免费，决定超过试看时长后能否继续观看

  /**
   * Window brightness on a 0 to 255 scale, starting from the system value and stepped by 10 per
   * swipe on the left half.
   */
  private int screenBrightness;
  /**
   * Screen width in pixels at creation; a swipe starting left of half of it adjusts brightness,
   * otherwise volume.
   */
  private int screenWidth;
  private AudioManager volumeManager;
  /**
   * Maximum and current music stream volume read once in init; the gesture moves volumeCurrent one
   * step at a time between 0 and volumeMax.
   */
  private int volumeMax;
  private int volumeCurrent;

  /**
   * init must run before initPlayer because the player is bound to mSurfaceView's holder; update
   * then starts the fetch that prepares playback, and showVideoProgressInfo starts the one-second
   * loop.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vod_detail);
    init();
    initPlayer();
    update();
    showVideoProgressInfo();
    guide();
  }

  /**
   * Removing all callbacks and messages stops the playRun and moreRun loops and any pending UPDATE
   * before the players are released, so no posted task reaches a released player.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
    if (mPlayer != null) {
      mPlayer.stop();
      mPlayer.release();
      mPlayer = null;
    }
    if (mMediaPlayer != null) {
      mMediaPlayer.stop();
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /**
   * Forwards the result to the share SDK first; a result code of 1 comes back from web pages
   * opened with startIntentResult (member purchase, homework submission), and the refetch then
   * recomputes permission, payment and homework state.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    if (resultCode == 1) {
      // 网页返回结果后刷新界面
      if (noPermissionDialog != null && noPermissionDialog.isShowing()) {
        noPermissionDialog.dismissDialog();
      }
      update();
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    // 屏幕旋转导致的横竖屏转换
    super.onConfigurationChanged(newConfig);
    // Landscape lets the player area fill the screen; portrait restores the fixed player height.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // 横屏
      mMainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    } else {
      // 竖屏
      mMainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Window.toPx(213f)));
    }
  }

  /**
   * Back in a non-portrait requested orientation returns to portrait and consumes the key; a
   * repeat count of 0 limits this to the first press event of a held key.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 返回键点击，如果是横屏状态，就设置竖屏，而非结束整个界面
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private void init() {
    // Full screen and keep-screen-on for the whole time the lecture page is open.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    ScreenOrientationUtil.getInstance().start(mActivity);
    videoId = getIntent().getStringExtra(VIDEO_ID);
    // May be null; see the two-argument startActivity.
    fromTag = getIntent().getStringExtra("fromTag");
    mPause.setOnClickListener(clickListener);
    mBack.setOnClickListener(clickListener);
    mShare.setOnClickListener(clickListener);
    mStart.setOnClickListener(clickListener);
    mSeek.setOnSeekBarChangeListener(seekBarChangeListener);
    mScreen.setOnClickListener(clickListener);
    mOnLayout.setOnClickListener(clickListener);
    mMedia.setOnClickListener(clickListener);
    mTask.setOnClickListener(clickListener);
    mReward.setOnClickListener(clickListener);
    mLeft.setOnClickListener(clickListener);
    mRight.setOnClickListener(clickListener);
    mComment.setOnClickListener(clickListener);
    mLookComment.setOnClickListener(clickListener);
    mCollectLayout.setOnClickListener(clickListener);
    mCommentLayout.setOnClickListener(clickListener);
    mShareLayout.setOnClickListener(clickListener);
    mPraiseLayout.setOnClickListener(clickListener);
    // Built here rather than in the layout so it can be inserted into mVideoLayout;
    // setZOrderOnTop(false) keeps the surface behind the window so views drawn over the video stay
    // visible.
    mSurfaceView = new SurfaceView(mActivity);
    mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mSurfaceView.setZOrderOnTop(false);
    mSurfaceView.setOnTouchListener(touchListener);
    mVideoLayout.addView(mSurfaceView);
    // The callback rebinds the player when the surface is recreated and reports size changes to
    // it.
    mSurfaceView.getHolder().addCallback(surfaceCallback); // 视频层的添加
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    volumeManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    screenWidth = dm.widthPixels;
    // Starting value for the brightness gesture; the seek and touch code then change it only in
    // steps of 10.
    screenBrightness = BrightnessUtil.getScreenBrightness(mActivity);
    volumeMax = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    volumeCurrent = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * 初始化视频播放器
   */
  private void initPlayer() {
    // Builds the player only when none exists, i.e. on the first call or after audio() released
    // it, so repeated calls do not leak players or listeners.
    if (mPlayer == null) {
      mPlayer = new AliyunVodPlayer(mActivity);
      // 设置播放器事件监听回调
      mPlayer.setOnPreparedListener(playerPreparedListener);
      mPlayer.setOnCompletionListener(playerCompletionListener);
      mPlayer.setOnLoadingListener(playerLoadingListener);
      mPlayer.setOnBufferingUpdateListener(playerBufferingUpdateListener);
      mPlayer.setOnErrorListener(playerErrorListener);
      mPlayer.setDisplay(mSurfaceView.getHolder());
      // Scales the video to fit the surface.
      mPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    }
  }

  /**
   * 初始化音频播放器
   */
  private void initMediaPlayer() {
    // Listeners are set only on a new player, but the data source is set on every call; it reads
    // data, so it relies on the click listener's null guard before audio() can run.
    if (mMediaPlayer == null) {
      mMediaPlayer = new MediaPlayer();
      // 设置播放器事件监听回调
      mMediaPlayer.setOnPreparedListener(mediaPlayerPreparedListener);
      mMediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
      mMediaPlayer.setOnBufferingUpdateListener(mediaPlayerBufferingUpdateListener);
      mMediaPlayer.setOnErrorListener(mediaPlayerErrorListener);
    }
    try {
      mMediaPlayer.setDataSource(data.getAudioUrl());
      // Asynchronous prepare; mediaPlayerPreparedListener then seeks to playProgress and starts
      // playback.
      mMediaPlayer.prepareAsync();
    } catch (Exception e) {
      // Any failure while setting the source or preparing is only reported with a toast.
      e.printStackTrace();
      PrintUtil.toastMakeText("音频加载失败");
    }
  }

  /**
   * Every refresh goes through here: onCreate, a web result, switching back to video, replay after
   * the end, and the UPDATE message; each success replaces data and runs updateIsTask and then
   * setData.
   */
  private void update() {
    // fromTag picks the endpoint: "VodDetailActivity" in any letter case uses videoDetail,
    // anything else, null included, uses courseVideoList.
    if("VodDetailActivity".equalsIgnoreCase(fromTag)){
      VideoBo.videoDetail(videoId, new NewResultCallBack() {
        @Override public void onResultSuccess(int whichApi, Result result) {
          if (result.isSuccess()) {
            data = result.getObj(VideoData.class);
            updateIsTask();
          } else {
            result.printErrorMsg();
            // A failed fetch prints the server message and closes the screen.
            finish();
          }
        }
      });
    }else{
      VideoBo.courseVideoList(videoId, new NewResultCallBack() {
        @Override
        public void onResultSuccess(int whichApi, Result result) {
          if(result.isSuccess()){
            data = result.getObj(VideoData.class);
            updateIsTask();
          } else {
            result.printErrorMsg();
            finish();
          }
        }
      });
    }
  }

  /**
   * Second request for the homework state; setData runs only after both requests succeed, so the
   * task button always finds isTask set, and a failure here also closes the screen.
   */
  private void updateIsTask() {
    LiveBo.busyworkCheckSubmit(String.valueOf(data.getId()), new NewResultCallBack() {
      @Override public void onResultSuccess(int whichApi, Result result) {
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
   * 数据填充
   */
  private void setData() {
    // Prepares video only in video mode; in audio mode mPlayer is null and only the page content
    // is refreshed.
    if (mPlayer != null) {
      AliyunPlayAuth.AliyunPlayAuthBuilder authBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
      authBuilder.setVid(data.getVideoId());
      authBuilder.setPlayAuth(data.getPlayAuth());
      authBuilder.setQuality("OD");
      mPlayer.prepareAsync(authBuilder.build());
    }
    GeekBitmap.display(mVideoBg, data.getPic());
    mTitle.setText(data.getTitle());
    mIntro.setText(data.getDescription());
    // Posted so the line count is measured after layout; the intro is collapsed to 3 lines and the
    // expand toggle shown only when it has more than 3 lines and the toggle is still hidden, so a
    // later refresh does not collapse an intro the user expanded.
    mIntro.post(new Runnable() {
      @Override public void run() {
        if (mOnLayout.getVisibility() == View.GONE && mIntro.getLineCount() > 3) {
          mIntro.setMaxLines(3);
          mOnLayout.setVisibility(View.VISIBLE);
        }
      }
    });
    // The homework button shows only for type "livetorecord", compared without case.
    if ("livetorecord".equalsIgnoreCase(data.getType())) {
      mTask.setVisibility(View.VISIBLE);
    } else {
      mTask.setVisibility(View.GONE);
    }
    setRewardHP(data.getRewardList());
    setVideoMore(data.getCourseVideoList());
    // Each refresh restarts the slides at the first picture; with no pictures the slide layout
    // keeps whatever visibility it had.
    if (data.getPptPicUrls() != null && data.getPptPicUrls().size() != 0) {
      position = 0;
      mPptLayout.setVisibility(View.VISIBLE);
      GeekBitmap.display(mPhoto, data.getPptPicUrls().get(position));
      mPptPosition.setText((position + 1) + "/" + data.getPptPicUrls().size());
    }
    // Cleared and refilled in place because the adapter holds this same list instance.
    dataList.clear();
    if (data.getCommentList() != null && data.getCommentList().size() != 0) {
      dataList.addAll(data.getCommentList());
    }
    if (adapter == null) {
      adapter = new CommentAdapter(mActivity, mInflater, dataList);
      mCommentList.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }
    setShareHP(data.getShareList());
    mShareNum.setText("共" + data.getShareNum() + "人分享");
    /**
     * 以上基本信息的填充，下面是动态赋值
     */
    if (!TextUtils.isEmpty(data.getIsFavorite()) && data.getIsFavorite().equals("y")) {
      mCollectImg.setImageResource(R.mipmap.collect_big_t);
      mCollectTxt.setText("已收藏");
      mCollectTxt.setTextColor(getResources().getColor(R.color.login));
    } else {
      mCollectImg.setImageResource(R.mipmap.collect_big_f);
      mCollectTxt.setText("收藏");
      mCollectTxt.setTextColor(getResources().getColor(R.color.defaultDilutedText));
    }
    mCommentTxt.setText(String.valueOf(data.getCommentNum()));
    mPraiseTxt.setText(String.valueOf(data.getLikes()));
    if (!TextUtils.isEmpty(data.getIsLike()) && data.getIsLike().equals("y")) {
      mPraiseImg.setImageResource(R.mipmap.praise_big_t);
      mPraiseTxt.setTextColor(getResources().getColor(R.color.login));
    } else {
      mPraiseImg.setImageResource(R.mipmap.praise_big_f);
      mPraiseTxt.setTextColor(getResources().getColor(R.color.defaultDilutedText));
    }
    // Runs last so permission and payment flags come from the freshly loaded data.
    userPermission();
  }

  /**
   * Each filled slot puts "more" into the next slot, which the next branch overwrites when there
   * is another rewarder; e.g. with 2 rewarders slot 1 and slot 2 get avatars and slot 3 shows
   * "more", and with 5 or more all five slots hold avatars and mRewardMore appears.
   */
  private void setRewardHP(List<VideoData.RewardListBean> rewardList) {
    // 没有打赏时第一个位置显示"更多"，否则在最后一个打赏头像之后的位置显示"更多"
    if (rewardList == null || rewardList.size() == 0) {
      setMore(mRewardFirstHeadPortrait);
      return;
    }
    int size = rewardList.size();
    if (size > 0) {
      GeekBitmap.display(mRewardFirstHeadPortrait, Window.toPx(50f), rewardList.get(0).getAvatarUrl());
      mRewardFirstHeadPortrait.setOnClickListener(clickListener);
      mRewardFirstHeadPortraitBg.setVisibility(rewardList.get(0).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
      setMore(mRewardSecondHeadPortrait);
    }
    if (size > 1) {
      GeekBitmap.display(mRewardSecondHeadPortrait, Window.toPx(50f), rewardList.get(1).getAvatarUrl());
      mRewardSecondHeadPortrait.setOnClickListener(clickListener);
      mRewardSecondHeadPortraitBg.setVisibility(rewardList.get(1).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
      setMore(mRewardThirdHeadPortrait);
    }
    if (size > 2) {
      GeekBitmap.display(mRewardThirdHeadPortrait, Window.toPx(50f), rewardList.get(2).getAvatarUrl());
      mRewardThirdHeadPortrait.setOnClickListener(clickListener);
      mRewardThirdHeadPortraitBg.setVisibility(rewardList.get(2).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
      setMore(mRewardFourthHeadPortrait);
    }
    if (size > 3) {
      GeekBitmap.display(mRewardFourthHeadPortrait, Window.toPx(50f), rewardList.get(3).getAvatarUrl());
      mRewardFourthHeadPortrait.setOnClickListener(clickListener);
      mRewardFourthHeadPortraitBg.setVisibility(rewardList.get(3).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
      setMore(mRewardFifthHeadPortrait);
    }
    if (size > 4) {
      GeekBitmap.display(mRewardFifthHeadPortrait, Window.toPx(50f), rewardList.get(4).getAvatarUrl());
      mRewardFifthHeadPortrait.setOnClickListener(clickListener);
      mRewardFifthHeadPortraitBg.setVisibility(rewardList.get(4).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
      mRewardMore.setVisibility(View.VISIBLE);
      mRewardMore.setOnClickListener(clickListener);
    }
  }

  /**
   * Shows a fixed drawable image in the slot and makes it open the full reward list page with the
   * access token, lecture id and H5 version; a later avatar branch replaces this click listener
   * with clickListener.
   */
  private void setMore(ImageView view) {
    GeekBitmap.display(view, Window.toPx(50f), "drawable://2131492961");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Map<String,String> itemParams = new HashMap();
        itemParams.put("accessToken", UserCache.getUser().getAccessToken());
        itemParams.put("videoId", String.valueOf(data.getId()));
        itemParams.put("h5Version",InitCache.getInit().getH5Version());
        WebActivity.startIntent(mActivity, "全部打赏", HttpUrl.getH5Url("https://api.vodhost.example/reward/video/list.htm",itemParams));
      }
    });
  }

  /**
   * Old items are removed at once, but the new ones are built in a posted task after layout; an
   * empty or null list hides the whole section.
   */
  private void setVideoMore(final List<VideoData.CourseVideoListBean> list) {
    mMoreVideoAddLayout.removeAllViews();
    mMoreVideoAddLayout.post(new Runnable() {
      @Override public void run() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Window.toPx(10f), 0, 0, 0);
        if (list == null || list.size() == 0) {
          mMoreVideoLayout.setVisibility(View.GONE);
          return;
        }
        mMoreVideoLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
          View v = mInflater.inflate(R.layout.item_video_more, null);
          // Every item after the first gets a left margin of 10 converted by Window.toPx.
          if (i == 0) {
            // 第一个item不需要左侧的margin
          } else {
            v.setLayoutParams(lp);
          }
          final int finalI = i;
          v.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              // Opens the item only when DialogUtil's check returns true, relaunching this
              // activity with fromTag "VodDetailActivity" so videoDetail is used, and finishes the
              // current page.
              if (DialogUtil.newInstance().showNoPermissionDialog(mActivity, list.get(finalI).getAccessRole())) {
                startActivity(mActivity, String.valueOf(list.get(finalI).getId()), "VodDetailActivity");
                finish();
              }
            }
          });
          ImageView photo = (ImageView) v.findViewById(R.id.photo);
          TextView title = (TextView) v.findViewById(R.id.title);
          GeekBitmap.display(photo, list.get(i).getPic());
          title.setText(list.get(i).getTitle());
          mMoreVideoAddLayout.addView(v);
        }
      }
    });
  }

  /**
   * Unlike rewards, shares have no "more" slot; an empty or null list leaves all five slots
   * untouched.
   */
  private void setShareHP(List<VideoData.ShareListBean> shareList) {
    if (shareList == null || shareList.size() == 0) {
      return;
    }
    int size = shareList.size();
    if (size > 0) {
      GeekBitmap.display(mShareFirstHeadPortrait, Window.toPx(50f), shareList.get(0).getAvatarUrl());
      mShareFirstHeadPortrait.setOnClickListener(clickListener);
      mShareFirstHeadPortraitBg.setVisibility(shareList.get(0).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
    }
    if (size > 1) {
      GeekBitmap.display(mShareSecondHeadPortrait, Window.toPx(50f), shareList.get(1).getAvatarUrl());
      mShareSecondHeadPortrait.setOnClickListener(clickListener);
      mShareSecondHeadPortraitBg.setVisibility(shareList.get(1).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
    }
    if (size > 2) {
      GeekBitmap.display(mShareThirdHeadPortrait, Window.toPx(50f), shareList.get(2).getAvatarUrl());
      mShareThirdHeadPortrait.setOnClickListener(clickListener);
      mShareThirdHeadPortraitBg.setVisibility(shareList.get(2).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
    }
    if (size > 3) {
      GeekBitmap.display(mShareFourthHeadPortrait, Window.toPx(50f), shareList.get(3).getAvatarUrl());
      mShareFourthHeadPortrait.setOnClickListener(clickListener);
      mShareFourthHeadPortraitBg.setVisibility(shareList.get(3).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
    }
    if (size > 4) {
      GeekBitmap.display(mShareFifthHeadPortrait, Window.toPx(50f), shareList.get(4).getAvatarUrl());
      mShareFifthHeadPortrait.setOnClickListener(clickListener);
      mShareFifthHeadPortraitBg.setVisibility(shareList.get(4).getUserRole().equals("pontil") ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * 视频与音频播放切换
   */
  private void changePlayType() {
    // The flag is flipped first, so it names the new mode when video() or audio() runs; the toast
    // is placed at the top, offset by half the cover image height.
    isVideo = !isVideo;
    Toast toast;
    if (isVideo) {
      video();
      toast = Toast.makeText(this, "已切换为视频播放", Toast.LENGTH_SHORT);
      mMedia.setText("音频播放");
    } else {
      audio();
      toast = Toast.makeText(this, "已切换为音频播放", Toast.LENGTH_SHORT);
      mMedia.setText("视频播放");
    }
    toast.setGravity(Gravity.TOP, 0, mVideoBg.getHeight() / 2);
    toast.show();
  }

  /**
   * Saves the audio position into playProgress, releases the MediaPlayer, builds a new VOD player
   * and refetches, because only setData prepares the VOD player with the play auth.
   */
  private void video() {
    // 视频播放
    mVideoBg.setVisibility(View.GONE);
    mScreen.setVisibility(View.VISIBLE);
    if (mMediaPlayer != null) {
      playProgress = mMediaPlayer.getCurrentPosition();
      mMediaPlayer.stop();
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    initPlayer();
    update();
  }

  /**
   * Saves the video position into playProgress, releases the VOD player and prepares the audio
   * URL; the cover image stays visible because there is no video to show.
   */
  private void audio() {
    // 音频播放
    mVideoBg.setVisibility(View.VISIBLE);
    mScreen.setVisibility(View.GONE);
    if (mPlayer != null) {
      playProgress = (int) mPlayer.getCurrentPosition();
      mPlayer.stop();
      mPlayer.release();
      mPlayer = null;
    }
    initMediaPlayer();
  }

  /**
   * The state is flipped locally only after the server accepts, e.g. "y" becomes "n" and the icon,
   * text and color switch to not collected.
   */
  private void collect() {
    VideoBo.favoriteVideo(String.valueOf(data.getId()), new NewResultCallBack() {
      @Override public void onResultSuccess(int whichApi, Result result) {
        if (result.isSuccess()) {
          data.setIsFavorite("y".equals(data.getIsFavorite()) ? "n" : "y");
          if (data.getIsFavorite().equals("y")) {
            mCollectImg.setImageResource(R.mipmap.collect_big_t);
            mCollectTxt.setText("已收藏");
            mCollectTxt.setTextColor(getResources().getColor(R.color.login));
          } else {
            mCollectImg.setImageResource(R.mipmap.collect_big_f);
            mCollectTxt.setText("收藏");
            mCollectTxt.setTextColor(getResources().getColor(R.color.defaultDilutedText));
          }
        } else {
          result.printErrorMsg();
        }
      }
    });
  }

  /**
   * Flips the like and adjusts the count to match, e.g. likes 7 and isLike "n" become 8 and "y"
   * after a successful call, and 8 and "y" become 7 and "n".
   */
  private void praise() {
    VideoBo.likeVideo(String.valueOf(data.getId()), new NewResultCallBack() {
      @Override public void onResultSuccess(int whichApi, Result result) {
        if (result.isSuccess()) {
          data.setIsLike("y".equals(data.getIsLike()) ? "n" : "y");
          data.setLikes(data.getIsLike().equals("y") ? data.getLikes() + 1 : data.getLikes() - 1);
          if (data.getIsLike().equals("y")) {
            mPraiseImg.setImageResource(R.mipmap.praise_big_t);
            mPraiseTxt.setText(String.valueOf(data.getLikes()));
            mPraiseTxt.setTextColor(getResources().getColor(R.color.login));
          } else {
            mPraiseImg.setImageResource(R.mipmap.praise_big_f);
            mPraiseTxt.setText(String.valueOf(data.getLikes()));
            mPraiseTxt.setTextColor(getResources().getColor(R.color.defaultDilutedText));
          }
        } else {
          result.printErrorMsg();
        }
      }
    });
  }

  /**
   * Reached through REFRESH messages, whose arg1 is sent as the second request value; a failed
   * result is handed to DialogUtil's buy dialog instead of printed.
   */
  private void rewardBaoZi(final int position) {
    LiveBo.rewardVideoLive(String.valueOf(data.getId()), String.valueOf(position), new NewResultCallBack() {
      @Override public void onResultSuccess(int whichApi, Result result) {
        if (result.isSuccess()) {
          PrintUtil.toastMakeText("打赏成功");
        } else {
          DialogUtil.newInstance().showBaoZiBuyDialog(mActivity, result);
        }
      }
    });
  }

  /**
   * Reached through PRAISE messages with the comment index in arg1; it flips that comment's like,
   * moves its count by one and refreshes the adapter.
   */
  private void commentPraise(final int position) {
    VideoBo.likeVideoComment(String.valueOf(data.getId()), String.valueOf(dataList.get(position).getId()), new NewResultCallBack() {
      @Override public void onResultSuccess(int whichApi, Result result) {
        if (result.isSuccess()) {
          dataList.get(position).setIsLike(dataList.get(position).getIsLike().equals("y") ? "n" : "y");
          dataList.get(position).setLikes(dataList.get(position).getIsLike().equals("y") ? dataList.get(position).getLikes() + 1 : dataList.get(position).getLikes() - 1);
          adapter.notifyDataSetChanged();
        } else {
          result.printErrorMsg();
        }
      }
    });
  }

  /**
   * Null data or a null role list returns early and leaves both flags unchanged, false initially;
   * an empty role list also leaves isPermission unchanged, and otherwise it ends true only if some
   * listed role equals the user's role. isPay becomes true when isPay is "y" or the price is "0".
   */
  private void userPermission() {
    // 判断用户是否有权限观看此视频
    if (data == null) return;
    if (data.getAccessRole() == null) return;
    for (String role : data.getAccessRole()) {
      if (role.equals(UserCache.getUser().getRole())) {
        isPermission = true;
        break;
      }
      isPermission = false;
    }
    // 判断用户是否支付过此视频，或视频免费
    isPay = data.getIsPay().equals("y") || data.getPrice().equals("0");
  }

  /**
   * Kept in a field so onActivityResult can dismiss it when the purchase page returns a result.
   */
  private HintDialog noPermissionDialog;

  /**
   * Returns true with no dialog when the user's role is listed; otherwise it builds a new dialog
   * on each call, worded for 会员 when the role list contains "ordinary" and for 铁杆粉丝 otherwise,
   * shows it and returns false. The purchase page is opened with startIntentResult so its result
   * can trigger a refresh.
   */
  private boolean showNoPermissionDialog() {
    if (data == null) return false;
    if (data.getAccessRole() == null) return false;
    for (String role : data.getAccessRole()) {
      if (role.equals(UserCache.getUser().getRole())) {
        return true;
      }
    }
    String role = "";
    if (data.getAccessRole().contains("ordinary")) {
      role = "会员";
    } else {
      role = "铁杆粉丝";
    }
    noPermissionDialog = new HintDialog(mActivity, "提示", "五分钟试看结束，加入" + role + "可以免费观看，是否前往购买" + role + "？", "前往购买", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Map<String,String> itemParams = new HashMap();
        itemParams.put("accessToken",UserCache.getUser().getAccessToken());
        itemParams.put("h5Version",InitCache.getInit().getH5Version());
        WebActivity.startIntentResult(mActivity, "购买会员", HttpUrl.getH5Url("https://api.vodhost.example/my/buy_member.htm",itemParams));
      }
    });
    noPermissionDialog.showDialog();
    return false;
  }

  // 打赏
  private BaoZiDialog baoZiDialog;

  /**
   * Built once from the data present at the first tap, so later refreshes do not change its URL,
   * title, description or image.
   */
  private void share() {
    if (shareDialog == null) {
      shareDialog = new ShareDialog(mActivity, data.getShareUrl(), data.getTitle(), data.getDescription(), new UMImage(mActivity, data.getPic()), 1, data.getId());
    }
    shareDialog.show();
  }

  /**
   * Built once with the lecture id present at the first tap.
   */
  private void reward() {
    if (baoZiDialog == null) {
      baoZiDialog = new BaoZiDialog(mActivity, data.getId());
    }
    baoZiDialog.show();
  }

  private HintDialog baoZiPayDialog;
  private HintDialog baoZiBuyDialog;

  /**
   * Built once, so its text keeps the price from the first time it was shown; a successful payment
   * sets isPay and resumes whichever player exists, a failure with return code "40011" opens the
   * recharge dialog, and any other failure prints the server message.
   */
  private void showBaoZiPayDialog() {
    // 有权限但未支付的用户拖动超过试看时长时，暂停播放并弹出支付框
    if (baoZiPayDialog == null) {
      baoZiPayDialog = new HintDialog(mActivity, "包子支付", "免费时长已播完，继续看需要支付" + data.getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AlriTiaBo.browsePay(String.valueOf(data.getId()), "video", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int whichApi, Result result) {
              if (result.isSuccess()) {
                isPay = true;
                baoZiPayDialog.dismissDialog();
                if(mPlayer != null){
                  mPlayer.resume();
                } else if (mMediaPlayer != null) {
                  mMediaPlayer.start();
                }
              } else if (result.getRetCode().equals("40011")) {
                showBaoZiBuyDialog();
              } else {
                result.printErrorMsg();
              }
            }
          });
        }
      });
    }
    baoZiPayDialog.showDialog();
  }

  /**
   * Built once; the button closes this dialog and opens the recharge page without waiting for a
   * result.
   */
  private void showBaoZiBuyDialog() {
    if (baoZiBuyDialog == null) {
      baoZiBuyDialog = new HintDialog(mActivity, "包子不足", "您当前的包子数量不足，是否前往充值？", "前往充值", new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          baoZiBuyDialog.dismissDialog();
          Map<String,String> itemParams = new HashMap();
          itemParams.put("accessToken",UserCache.getUser().getAccessToken());
          itemParams.put("h5Version",InitCache.getInit().getH5Version());
          WebActivity.startIntent(mActivity, "充值", HttpUrl.getH5Url("https://api.vodhost.example/recharge/create_record.htm",itemParams));
        }
      });
    }
    baoZiBuyDialog.showDialog();
  }

  /**
   * 消息分发
   */
  public static final int REFRESH = 1;
  public static final int PRAISE = 2;
  /**
   * Created while the activity is constructed on the main thread, so its messages and posted
   * runnables run on the main looper where views can be touched; REFRESH and PRAISE carry their
   * value in arg1.
   */
  public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case REFRESH:
          rewardBaoZi(msg.arg1);
          break;
        case PRAISE:
          commentPraise(msg.arg1);
          break;
        case UPDATE:
          update();
          break;
        default:
          break;
      }
    }
  };

  /**
   * 消息回调
   */
  private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
    // Progress is in ms because showVideoProgressInfo sets the bar's max to the duration; 300000
    // ms is five minutes. Below it only user drags seek, but past it the gate runs even for
    // fromUser false, so normal playback reaching five minutes through setProgress also pauses and
    // shows a dialog when permission or payment is missing.
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // 拖动进度条回调
       if(progress <= 300000){ // 播放时长未达5min，可以继续播放
         if (mPlayer != null && fromUser) {
           mPlayer.seekTo(progress);
         } else if (mMediaPlayer != null && fromUser) {
           mMediaPlayer.seekTo(progress);
         }
       } else { // 播放时长达到5min
         // With permission but no payment the pay dialog is shown; without permission the
         // membership dialog is shown.
         if(isPermission){ // 有权限
           if(isPay){ // 有支付
             if (mPlayer != null && fromUser) {
               mPlayer.seekTo(progress);
             } else if (mMediaPlayer != null && fromUser) {
               mMediaPlayer.seekTo(progress);
             }
           } else { // 没有支付
            if(mPlayer != null){
              mPlayer.pause(); //发送暂停指令
            } else if (mMediaPlayer != null){
              mMediaPlayer.pause();
            }
             showBaoZiPayDialog();
           }
         } else { // 无权限
           if(mPlayer != null){
             mPlayer.pause(); //发送暂停指令
           } else if (mMediaPlayer != null){
             mMediaPlayer.pause();
           }
           showNoPermissionDialog();
         }
       }
    }

    // Cancels any pending hide so the overlay stays up for the whole drag.
    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      // 开始拖动进度条回调
      handler.removeCallbacks(moreRun);
      mMoreLayout.setVisibility(View.VISIBLE);
    }

    // Hides the overlay two seconds after the drag ends.
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      // 进度条拖动结束回调
      handler.postDelayed(moreRun, 2000);
    }
  };

  /**
   * Returning true on ACTION_DOWN makes the view deliver the following MOVE and UP events; pMove
   * is the y of the last applied step, so a step needs at least 10 px of travel since then, e.g.
   * brightness 120 and a 25 px upward move give 130 and reset pMove.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    private float xDown, xMove, yDown, yMove, pMove;
    // Stays true for a plain tap and turns false after any move, so only a tap brings the overlay
    // back on release.
    private boolean isVisibility;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          handler.removeCallbacks(moreRun);
          xDown = event.getRawX();
          yDown = pMove = event.getRawY();
          isVisibility = true;
          return true;
        }
        case MotionEvent.ACTION_MOVE: {
          xMove = event.getRawX();
          yMove = event.getRawY();
          // 通过滑动的距离来调亮度或者声音
          if (xDown < screenWidth / 2) { // 亮度
            if (mVolumeLayout.getVisibility() == View.VISIBLE) {
              mVolumeLayout.setVisibility(View.GONE);
            }
            if (yMove < pMove) {  //  向上滑动
              if (pMove - yMove < 10) return false; //  调节的幅度太小，就不调节
              // Brightness is clamped to the 0 to 255 range, e.g. 250 plus a step gives 255 and 5
              // minus a step gives 0.
              if (screenBrightness + 10 < 255) {
                screenBrightness = screenBrightness + 10;
              } else {
                screenBrightness = 255;
              }
            } else { // 向下滑动
              if (yMove - pMove < 10) return false; // 调节的幅度太小，就不调节
              if (screenBrightness - 10 > 0) {
                screenBrightness = screenBrightness - 10;
              } else {
                screenBrightness = 0;
              }
            }
            // Applies the value to this window and mirrors it in the brightness bar.
            BrightnessUtil.setCurWindowBrightness(mActivity, screenBrightness);
            mBrightnessLayout.setVisibility(View.VISIBLE);
            mBrightness.setProgress(screenBrightness);
            pMove = yMove;
          } else { // 声音
            if (mBrightnessLayout.getVisibility() == View.VISIBLE) {
              mBrightnessLayout.setVisibility(View.GONE);
            }
            if (yMove < pMove) { // 向上滑动
              if (pMove - yMove < 10) return false; // 调节的幅度太小，就不调节
              // Each accepted upward step raises volumeCurrent by one unless it is already
              // volumeMax; FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the sound and vibration a
              // volume change could otherwise cause.
              if (yMove < pMove - 2) {
                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCurrent < volumeMax ? ++volumeCurrent : volumeCurrent, AudioManager
                    .FLAG_REMOVE_SOUND_AND_VIBRATE);
              }
            } else { // 向下滑动
              if (yMove - pMove < 10) return false; // 调节的幅度太小，就不调节
              if (yMove > pMove - 2) {
                // Each accepted downward step lowers volumeCurrent by one unless it is already 0.
                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCurrent > 0 ? --volumeCurrent : volumeCurrent, AudioManager
                    .FLAG_REMOVE_SOUND_AND_VIBRATE);
              }
            }
            mVolumeLayout.setVisibility(View.VISIBLE);
            mVolume.setProgress(volumeCurrent);
            pMove = yMove;
          }
          isVisibility = false;
          break;
        }
        // Tap or swipe, the overlay and both adjustment panels are hidden two seconds after
        // release by moreRun.
        case MotionEvent.ACTION_UP: {
          if (isVisibility) {
            mMoreLayout.setVisibility(View.VISIBLE);
          }
          handler.postDelayed(moreRun, 2000);
          break;
        }
      }
      return false;
    }
  };

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      // Until the lecture's detail has come, only back works: the other controls read it.
      if (data == null && view.getId() != R.id.back) return;
      switch (view.getId()) {
        case R.id.back:
          // 横屏时切回竖屏，竖屏时关闭界面
          if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          } else {
            finish();
          }
          break;
        case R.id.screen:
          // 横竖屏切换
          if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
          break;
        case R.id.share:
          share();
          break;
        // Only the VOD player uses this overlay; it resumes playback and restores the playing
        // icon.
        case R.id.pause:
          if (mPlayer != null) {
            mPause.setVisibility(View.GONE);
            mStart.setImageResource(R.mipmap.start);
            mPlayer.resume();
          }
          break;
        // Pause sets the stop icon and pauses whichever player exists; play after the end
        // (isReplay) hides the cover and refetches, so setData prepares again and the prepared
        // listener seeks to playProgress and starts.
        case R.id.start:
          if (isPlay) {
            isPlay = false;
            mStart.setImageResource(R.mipmap.stop);
            if (mPlayer != null) {
              mPause.setVisibility(View.VISIBLE);
              mPlayer.pause(); //发送暂停指令
            } else if (mMediaPlayer != null) {
              mMediaPlayer.pause();
            }
          } else {
            isPlay = true;
            mStart.setImageResource(R.mipmap.start);
            if (mPlayer != null) {
              mPause.setVisibility(View.GONE);
              if (isReplay) {
                isReplay = false;
                mVideoBg.setVisibility(View.GONE);
                update();
              } else {
                mPlayer.resume();
              }
            } else if (mMediaPlayer != null) {
              mMediaPlayer.start();
            }
          }
          break;
        case R.id.media:
          changePlayType();
          break;
        // Expanded means up to 100 lines; collapsing returns to the 3-line limit set by setData.
        case R.id.on_layout:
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
        // Opens the full reward list page, the same page the "more" slot opens.
        case R.id.reward_more:
            Map<String,String> itemParams1 = new HashMap();
            itemParams1.put("accessToken", UserCache.getUser().getAccessToken());
            itemParams1.put("videoId", String.valueOf(data.getId()));
            itemParams1.put("h5Version",InitCache.getInit().getH5Version());
            WebActivity.startIntent(mActivity, "全部打赏", HttpUrl.getH5Url("https://api.vodhost.example/reward/video/list.htm",itemParams1));
          break;
        // Both comment views open the full comment page, with access token and lecture id only.
        case R.id.comment:
        case R.id.look_comment:
          Map<String,String> itemParams2 = new HashMap();
          itemParams2.put("accessToken", UserCache.getUser().getAccessToken());
          itemParams2.put("videoId", String.valueOf(data.getId()));
          WebActivity.startIntent(mActivity, "全部评论", HttpUrl.getH5Url("https://api.vodhost.example/comment/video/list.htm",itemParams2));
          break;
        case R.id.reward:
          reward();
          break;
        // With isTask "y" the homework view page opens; otherwise the submit page opens with
        // startIntentResult so a result of 1 refreshes the page and the homework state.
        case R.id.task:
          Map<String,String> itemParams3 = new HashMap();
          itemParams3.put("accessToken",UserCache.getUser().getAccessToken());
          itemParams3.put("videoId", String.valueOf(data.getId()));
          itemParams3.put("h5Version",InitCache.getInit().getH5Version());
          if (data.getIsTask().equals("y")) {
            WebActivity.startIntent(mActivity, "查看作业", HttpUrl.getH5Url("https://api.vodhost.example/busywork/list.htm",itemParams3));
          } else {
            WebActivity.startIntentResult(mActivity, "交作业", HttpUrl.getH5Url("https://api.vodhost.example/busywork/to_edit.htm",itemParams3));
          }
          break;
        case R.id.share_layout:
          share();
          break;
        case R.id.comment_layout:
          Map<String,String> itemParams4 = new HashMap();
          itemParams4.put("accessToken", UserCache.getUser().getAccessToken());
          itemParams4.put("videoId", String.valueOf(data.getId()));
          WebActivity.startIntent(mActivity, "全部评论",HttpUrl.getH5Url("https://api.vodhost.example/comment/video/list.htm",itemParams4));
          break;
        case R.id.collect_layout:
          collect();
          break;
        case R.id.praise_layout:
          praise();
          break;
        // Moves one slide back and stops at the first; right stops at the last, so the index
        // always stays inside the picture list.
        case R.id.left:
          if (position > 0) {
            position--;
            GeekBitmap.display(mPhoto, data.getPptPicUrls().get(position));
            mPptPosition.setText((position + 1) + "/" + data.getPptPicUrls().size());
          }
          break;
        case R.id.right:
          if (position < data.getPptPicUrls().size() - 1) {
            position++;
            GeekBitmap.display(mPhoto, data.getPptPicUrls().get(position));
            mPptPosition.setText((position + 1) + "/" + data.getPptPicUrls().size());
          }
          break;
        // Reward avatar taps finish this page before opening the profile, while share avatar taps
        // keep it open underneath.
        case R.id.reward_first_head_portrait:
          finish();
          PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(0).getUserId());
          break;
        case R.id.reward_second_head_portrait:
          finish();
          PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(1).getUserId());
          break;
        case R.id.reward_third_head_portrait:
          finish();
          PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(2).getUserId());
          break;
        case R.id.reward_fourth_head_portrait:
          finish();
          PersonHomePageActivity.startIntent(mActivity, data.getRewardList().get(3).getUserId());
          break;
        case R.id.reward_fifth_head_portrait:
          finish();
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
      }
    }
  };

  /**
   * 视频播放监听
   */
  private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    // Rebinds the player to the new surface each time it is created, e.g. after the page returns
    // to the foreground.
    @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
      KLog.d(TAG, "surfaceCreated");
      if (mPlayer != null) {
        mPlayer.setDisplay(surfaceHolder);
      }
    }

    // Lets the player adjust to the new surface size, as after rotation.
    @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
      KLog.d(TAG, "surfaceChanged");
      if (mPlayer != null) {
        mPlayer.surfaceChanged();
      }
    }

    @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
      KLog.d(TAG, "surfaceDestroyed");
    }
  };

  private IAliyunVodPlayer.OnPreparedListener playerPreparedListener = new IAliyunVodPlayer.OnPreparedListener() {
    // Seeks first to playProgress, 0 on first play or the position saved by audio(), then hides
    // the cover and starts.
    @Override public void onPrepared() {
      // 准备完成后从记录的进度开始播放
      mPlayer.seekTo(playProgress);
      isPlay = true;
      mVideoBg.setVisibility(View.GONE);
      mStart.setImageResource(R.mipmap.start);
      mPlayer.start();
    }
  };
  private IAliyunVodPlayer.OnCompletionListener playerCompletionListener = new IAliyunVodPlayer.OnCompletionListener() {
    // Finds the current lecture in the course list by id; if a later one exists it is launched
    // through the int overload, which has no fromTag and so uses courseVideoList, and this page
    // finishes. If the current lecture is the last or the only one, the page switches to the
    // replay state.
    @Override public void onCompletion() {// 播放结束回调
      List<VideoData.CourseVideoListBean> list = data.getCourseVideoList();
      if (list != null && data.getCourseVideoList().size() > 1) { // 该课程还有其他课时
        for (int i = 0; i < data.getCourseVideoList().size(); i++) {
          if (data.getId() == data.getCourseVideoList().get(i).getId()) {
            if (i != data.getCourseVideoList().size() - 1) {
              PrintUtil.toastMakeText("自动播放下一集");
              startActivity(mActivity, data.getCourseVideoList().get(i + 1).getId());
              finish();
              break;
            } else { // 最后一集播放结束就停止播放
              isPlay = false;
              isReplay = true;
              mVideoBg.setVisibility(View.VISIBLE);
              mStart.setImageResource(R.mipmap.stop);
            }
          }
        }
      } else { // 没有其他课时就停止播放
        isPlay = false;
        isReplay = true;
        mVideoBg.setVisibility(View.VISIBLE);
        mStart.setImageResource(R.mipmap.stop);
      }
    }
  };
  private IAliyunVodPlayer.OnLoadingListener playerLoadingListener = new IAliyunVodPlayer.OnLoadingListener() {
    // Shows the spinner while the player loads its source.
    @Override public void onLoadStart() { // 开始加载视频源回调，显示加载进度条
      mLoad.setVisibility(View.VISIBLE);
    }

    @Override public void onLoadEnd() {// 视频源加载完成回调，隐藏加载进度条
      mLoad.setVisibility(View.GONE);
    }

    @Override public void onLoadProgress(int progress) {// 视频源加载进度回调
    }
  };

  private IAliyunVodPlayer.OnBufferingUpdateListener playerBufferingUpdateListener = new IAliyunVodPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(int percent) {
      // Any change of the buffering percent hides the spinner.
      if (buffering != percent) {
        buffering = percent;
        if (mLoad.getVisibility() == View.VISIBLE) {
          mLoad.setVisibility(View.GONE);
        }
      }
    }
  };
  private IAliyunVodPlayer.OnErrorListener playerErrorListener = new IAliyunVodPlayer.OnErrorListener() {
    /**
     * 播放出错回调
     * @param code 错误码
     * @param extra 附加数据
     * @param msg 错误信息描述
     */
    @Override public void onError(int code, int extra, String msg) {
      // For an invalid input file the detail is refetched through the UPDATE message, but only
      // when external storage write permission is granted; otherwise a toast reports the missing
      // permission. Loading timeout and no-network errors are silent, and every other error is
      // shown with its message.
      if (code == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()) {
        //文件有问题，重新从服务器加载视频再播放
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission
            .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          PrintUtil.toastMakeText("错误！原因：无本地存储访问权限");
          KLog.d("错误！原因：无本地存储访问权限");
        } else {
          handler.sendEmptyMessage(UPDATE);
        }
      } else if (code != AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode() && code != AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode()) {
        PrintUtil.toastMakeText("错误！原因：" + msg);
        KLog.d("错误！原因：" + msg);
      }
    }
  };
  private MediaPlayer.OnPreparedListener mediaPlayerPreparedListener = new MediaPlayer.OnPreparedListener() {
    // Same start sequence as the video listener, without the cover image, which stays visible in
    // audio mode.
    @Override public void onPrepared(MediaPlayer mediaPlayer) {
      // 准备完成后从记录的进度开始播放
      mMediaPlayer.seekTo(playProgress);
      isPlay = true;
      mStart.setImageResource(R.mipmap.start);
      mMediaPlayer.start();
    }
  };
  private MediaPlayer.OnCompletionListener mediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
    // Same next-lecture logic as the video completion listener, except that the cover image is not
    // changed.
    @Override public void onCompletion(MediaPlayer mediaPlayer) {
      List<VideoData.CourseVideoListBean> list = data.getCourseVideoList();
      if (list != null && data.getCourseVideoList().size() > 1) { // 该课程还有其他课时
        for (int i = 0; i < data.getCourseVideoList().size(); i++) {
          if (data.getId() == data.getCourseVideoList().get(i).getId()) {
            if (i != data.getCourseVideoList().size() - 1) {
              PrintUtil.toastMakeText("自动播放下一集");
              startActivity(mActivity, data.getCourseVideoList().get(i + 1).getId());
              finish();
              break;
            } else { // 最后一集播放结束就停止播放
              isPlay = false;
              isReplay = true;
              mStart.setImageResource(R.mipmap.stop);
            }
          }
        }
      } else { // 没有其他课时就停止播放
        isPlay = false;
        isReplay = true;
        mStart.setImageResource(R.mipmap.stop);
      }
    }
  };
  private MediaPlayer.OnBufferingUpdateListener mediaPlayerBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
      // Same rule as the video buffering listener: a change of percent hides the spinner.
      if (buffering != percent) {
        buffering = percent;
        if (mLoad.getVisibility() == View.VISIBLE) {
          mLoad.setVisibility(View.GONE);
        }
      }
    }
  };
  private MediaPlayer.OnErrorListener mediaPlayerErrorListener = new MediaPlayer.OnErrorListener() {
    // Returning false tells MediaPlayer the error was not handled, so it then calls the completion
    // listener.
    @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      return false;
    }
  };

  /**
   * 准备定时调用
   */
  private Runnable moreRun = new Runnable() {
    @Override
    public void run() {
      mMoreLayout.setVisibility(View.GONE);
      mBrightnessLayout.setVisibility(View.GONE);
      mVolumeLayout.setVisibility(View.GONE);
    }
  };

  /**
   * Calls back into showVideoProgressInfo, which reposts it, making a loop that runs until
   * onDestroy clears the handler.
   */
  private Runnable playRun = new Runnable() {
    @Override
    public void run() {
      showVideoProgressInfo();
    }
  };

  /**
   * Reads position and duration from the VOD player when it is in the Started or Replay state, or
   * from the MediaPlayer while it plays, and writes both labels and the seek bar; in every case it
   * reposts itself one second later, and the removeCallbacks before that keeps a single loop
   * running.
   */
  private void showVideoProgressInfo() {
    if (mPlayer != null && (mPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Started) || mPlayer.getPlayerState().equals (IAliyunVodPlayer.PlayerState.Replay))) {
      int progress = (int) mPlayer.getCurrentPosition();
      mCurrentPosition.setText(Formatter.formatTime(progress));
      long duration = mPlayer.getDuration();
      mTotalDuration.setText(Formatter.formatTime((int) duration));
      // This programmatic update calls onProgressChanged with fromUser false, which is how the
      // five-minute gate is reached during normal playback.
      mSeek.setProgress(progress);
      mSeek.setMax((int) duration);
    } else if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
      int progress = mMediaPlayer.getCurrentPosition();
      mCurrentPosition.setText(Formatter.formatTime(progress));
      int duration = mMediaPlayer.getDuration();
      mTotalDuration.setText(Formatter.formatTime((int) duration));
      mSeek.setProgress(progress);
      mSeek.setMax((int) duration);
    }
    handler.removeCallbacks(playRun);
    handler.postDelayed(playRun, 1000);
  }

  /**
   * 获取网络状态
   * @return int 网络状态 NO, WIFI, CM_WAP, CM_NET
   */
  public int getNetworkType() {
    ConnectivityManager connectivityManger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManger.getActiveNetworkInfo();
    if (activeNetInfo == null) {
      return NO;
    }
    int type = activeNetInfo.getType();
    int netType = NO;
    if (type == ConnectivityManager.TYPE_MOBILE) {
      String extraInfo = activeNetInfo.getExtraInfo();
      if (!TextUtils.isEmpty(extraInfo)) {
        if (extraInfo.toLowerCase().equals("cmnet")) {
          netType = CM_NET;
        } else {
          netType = CM_WAP;
        }
      }
    } else if (type == ConnectivityManager.TYPE_WIFI) {
      netType = WIFI;
    }
    return netType;
  }

  /**
   * The guide appears only once per install: the "guideVod" flag is stored as true before the
   * dialog is shown, so later visits skip it.
   */
  private void guide() {
    String guide = "guideVod";
    if (!Storage.getBooleanValue(mActivity, guide)) {
      Storage.setBooleanValue(mActivity, guide, true);
      new GuideDialog(mActivity, 4).show();
    }
  }
}
