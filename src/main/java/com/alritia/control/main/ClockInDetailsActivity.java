/*
 * Shows one clock-in article as a web page in an X5 web view, with native praise, favourite,
 * comment and share buttons below it. The static starters build the page URL from the access
 * token, article id and H5 version, and pass both the id and the URL as extras. onCreate reads
 * these extras, loads the page and calls update() to fetch the counts and flags, and each
 * successful praise or favourite call fetches them again. Links opened by the page go to
 * h5Listener by their "native" parameter. A full-screen video sits in a black holder where
 * vertical drags change brightness or volume.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.x5weblib.X5WebView;
import com.alritia.R;
import com.alritia.bo.ClockInBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.dialog.GuideDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.ClockInData;
import com.alritia.utils.BrightnessUtil;
import com.alritia.utils.HttpUrl;
import com.alritia.utils.KgWebViewClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class ClockInDetailsActivity extends BaseActivity {

	@FindViewById(id = R.id.back)
	private ImageButton mBack;
	@FindViewById(id = R.id.title)
	private TextView mTitle;
	@FindViewById(id = R.id.video_layout)
	private RelativeLayout mVideoLayout;

	@FindViewById(id = R.id.praiseImg)
	private ImageView praiseImg;
	@FindViewById(id = R.id.praiseTxt)
	private TextView praiseTV;
	@FindViewById(id = R.id.collectImg)
	private ImageView collectImg;
	@FindViewById(id = R.id.collectTxt)
	private TextView collectTV;
	@FindViewById(id = R.id.commentTxt)
	private TextView commentTV;
	@FindViewById(id = R.id.praiseLayout)
	private LinearLayout praiseLL;
	@FindViewById(id = R.id.collectLayout)
	private LinearLayout collectLL;
	@FindViewById(id = R.id.commentLayout)
	private LinearLayout commentLL;
	@FindViewById(id = R.id.shareLayout)
	private LinearLayout shareLL;

	@FindViewById(id = R.id.x5WebView)
	private X5WebView x5WV;

	private static final String ID = "id";
	private static final String URL = "url";
	public static final int ERROR = 0;

	/**
	 * Article id as a string, read from the ID extra. It is sent with every article request and is
	 * passed as articleId to the comment and reward pages.
	 */
	private String id;
	/**
	 * Latest article detail from update(). It stays null until the first successful response, so
	 * collect(), praise() and share() check it before acting.
	 */
	private ClockInData data;

	// 音量
	private AudioManager volumeManager;
	/**
	 * Display width in pixels, read once in init(). A drag that starts left of half this width
	 * changes brightness; any other drag changes volume.
	 */
	private int screenWidth;
	/**
	 * True while a full-screen video is shown. The overlay views are touched only when this is
	 * set, because they exist only after onShowCustomView has inflated them.
	 */
	private boolean isScreen;
	/**
	 * Set when the overlay hide is posted on finger up and cleared when it runs, so the next touch
	 * down can cancel a pending hide.
	 */
	private boolean isRun;
	/**
	 * Window brightness, kept in 0..255. It starts from the current screen brightness and moves by
	 * 10 per drag step.
	 */
	private int screenBrightness;
	private int volumeMax;
	/**
	 * Music stream level, read once in init(). After that only the drag handler changes it, one
	 * level per step.
	 */
	private int volumeCurrent;
	// 全屏视频亮度、音量控件
	private LinearLayout videoMoreBrightnessLL;
	private ProgressBar videoMoreBrightnessPB;
	private LinearLayout videoMoreVolumeLL;
	private ProgressBar videoMoreVolumePB;

	// 视频播放
	private View xCustomView;
	/**
	 * Callback from the web view. It is called when the full-screen view is dismissed so the page
	 * can restore its player.
	 */
	private IX5WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FullscreenHolder fullscreenContainer;
	private MyWebChromeClient xWebChromeClient;

	/**
	 * Opens the screen with a URL that is already built. The id must still be the article id,
	 * because update() and the comment and reward pages use it.
	 */
	public static void startIntent(Context context, String id, String url) {
		Intent intent = new Intent(context, ClockInDetailsActivity.class);
		intent.putExtra(ID, id);
		intent.putExtra(URL, url);
		context.startActivity(intent);
	}

	/**
	 * Builds the article page URL from the cached user's access token, the id and the cached H5
	 * version. A user must be cached, since its token is read directly.
	 */
	public static void startIntent(Context context, int id) {
		Map<String, String> params = new HashMap<>();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("id", String.valueOf(id));
		params.put("h5Version", InitCache.getInit().getH5Version());
		Intent intent = new Intent(context, ClockInDetailsActivity.class);
		intent.putExtra(ID, String.valueOf(id));
		intent.putExtra(URL, HttpUrl.getH5Url("https://api.clockin.example/article/detail.htm", params));
		context.startActivity(intent);
	}

	public static void startIntentResult(Activity mActivity, int id) {
		startIntentResult(mActivity, String.valueOf(id));
	}

	/**
	 * Builds the same URL as startIntent(Context, int) but starts the screen for a result with
	 * request code 0, so the caller's onActivityResult runs when this screen finishes.
	 */
	public static void startIntentResult(Activity mActivity, String id) {
		Map<String, String> params = new HashMap<>();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("id", id);
		params.put("h5Version", InitCache.getInit().getH5Version());
		Intent intent = new Intent(mActivity, ClockInDetailsActivity.class);
		intent.putExtra(ID, id);
		intent.putExtra(URL, HttpUrl.getH5Url("https://api.clockin.example/article/detail.htm", params));
		mActivity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_in_details);
		// getIntentData must run first, because initX5WebView and update use id and the URL extra.
		// init stores the screen and audio values that the touch handler reads later.
		getIntentData();
		init();
		initView();
		initX5WebView();
		update();
		guide();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loads a blank page and detaches both clients before destroy, so the page and its
		// callbacks stop before the view is released.
		x5WV.loadUrl("about:blank");
		x5WV.stopLoading();
		x5WV.setWebChromeClient(null);
		x5WV.setWebViewClient(null);
		x5WV.destroy();
		x5WV = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the share SDK first, so share dialogs opened from here get their
		// callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// When a child screen returns result code 1, the page and the counts are reloaded so that
		// changes made there appear here.
		if (resultCode == 1) {
			x5WV.loadUrl(getIntent().getStringExtra(URL));
			update();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only logs orientation and keyboard state; the full-screen layout is handled in the
		// chrome client.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("tag", "ORIENTATION_LANDSCAPE");
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.e("tag", "ORIENTATION_PORTRAIT");
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Log.e("tag", "HARDKEYBOARDHIDDEN_NO");
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Log.e("tag", "HARDKEYBOARDHIDDEN_YES");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听按键操作
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves a full-screen video and uses up the key; otherwise it blanks the
			// page and finishes.
			if (inCustomView()) {
				hideCustomView();
				return true;
			} else {
				x5WV.loadUrl("about:blank");
				finish();
			}
		}
		// Returns false even after finish(), so other keys keep their default handling.
		return false;
	}

	private void getIntentData() {
		id = getIntent().getStringExtra(ID);
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		volumeManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		screenWidth = dm.widthPixels;
		screenBrightness = BrightnessUtil.getScreenBrightness(mActivity);

		volumeMax = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeCurrent = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void initView() {
		mBack.setOnClickListener(listener);

		mTitle.setText("文章详情");
		collectLL.setOnClickListener(listener);
		commentLL.setOnClickListener(listener);
		shareLL.setOnClickListener(listener);
		praiseLL.setOnClickListener(listener);
	}

	/**
	 * The chrome client is kept in a field because hideCustomView() calls it directly.
	 */
	private void initX5WebView() {
		xWebChromeClient = new MyWebChromeClient();
		x5WV.getSettings().setBuiltInZoomControls(false); // 设置是否显示缩放按钮
		x5WV.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
		x5WV.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		x5WV.setWebViewClient(new MyWebViewClient());
		x5WV.setWebChromeClient(xWebChromeClient);
		x5WV.loadUrl(getIntent().getStringExtra(URL));
	}

	/**
	 * 全屏视频的亮度、音量浮层布局
	 */
	private View getVideoMoreView() {
		// Inflated anew each time full screen opens, and the overlay fields point to the new views
		// each time. The moreLayout part stays hidden.
		View view = mInflater.inflate(R.layout.view_video_more, null);
		RelativeLayout moreLayout = (RelativeLayout) view.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.GONE);
		videoMoreBrightnessLL = (LinearLayout) view.findViewById(R.id.brightnessLayout);
		videoMoreBrightnessPB = (ProgressBar) view.findViewById(R.id.brightness);
		videoMoreVolumeLL = (LinearLayout) view.findViewById(R.id.volumeLayout);
		videoMoreVolumePB = (ProgressBar) view.findViewById(R.id.volume);
		return view;
	}

	/**
	 * Dispatches page links by their native value. like and unlike only show a toast, user opens
	 * the profile for the link's id, comment opens the comment list, and reward opens the reward
	 * list for this article. An empty or missing value, or any other value, does nothing.
	 */
	private void h5Listener(Map<String, String> params) {
		if (!TextUtils.isEmpty(params.get("native"))) {
			Map<String, String> map;
			switch (params.get("native")) {
				case "unlike":
					PrintUtil.toastMakeText("取消点赞");
					break;
				case "like":
					PrintUtil.toastMakeText("点赞成功");
					break;
				case "user":
					PersonHomePageActivity.startIntent(mActivity, params.get("id"));
					break;
				case "comment":
					comment();
					break;
				case "reward":
					map = new HashMap<>();
					map.put("accessToken", UserCache.getUser().getAccessToken());
					map.put("articleId", id);
					map.put("h5Version", InitCache.getInit().getH5Version());
					WebActivity.startIntent(mActivity, "全部打赏", HttpUrl.getH5Url("https://api.clockin.example/reward/article/list.htm", map));
					break;
			}
		}
	}

	private void update() {
		// Fetches the article detail and redraws the buttons. A flag of "y" selects the filled
		// icon and highlight colour, and any other value selects the plain one. A failed result
		// only prints its error and leaves data as it was.
		ClockInBo.articleDetailJson(id, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					data = result.getObj(ClockInData.class);
					if (data.getIsFavorite().equals("y")) {
						collectImg.setImageResource(R.mipmap.collect_big_t);
						collectTV.setText("已收藏");
						collectTV.setTextColor(getResources().getColor(R.color.login));
					} else {
						collectImg.setImageResource(R.mipmap.collect_big_f);
						collectTV.setText("收藏");
						collectTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
					}

					commentTV.setText(String.valueOf(data.getCommentNum()));

					if (data.getIsLike().equals("y")) {
						praiseImg.setImageResource(R.mipmap.praise_big_t);
						praiseTV.setTextColor(getResources().getColor(R.color.login));
					} else {
						praiseImg.setImageResource(R.mipmap.praise_big_f);
						praiseTV.setTextColor(getResources().getColor(R.color.defaultDilutedText));
					}
					praiseTV.setText(String.valueOf(data.getLikes()));
				} else
					result.printErrorMsg();
			}
		});
	}

	/**
	 * Toggles the favourite on the server. The toast reads data before update() replaces it, so a
	 * current "y" means this call removed the favourite.
	 */
	private void collect() {
		if (data == null) {
			PrintUtil.toastMakeText("稍等一下");
			return;
		}
		ClockInBo.favoriteArticle(id, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					if (data.getIsFavorite().equals("y"))
						PrintUtil.toastMakeText("取消收藏");
					else
						PrintUtil.toastMakeText("收藏成功");
					update();
				} else
					result.printErrorMsg();
			}
		});
	}

	private void comment() {
		Map<String, String> map = new HashMap<>();
		map.put("accessToken", UserCache.getUser().getAccessToken());
		map.put("articleId", id);
		map.put("h5Version", InitCache.getInit().getH5Version());
		// Started for a result, so onActivityResult can reload the page when the comment list
		// returns code 1.
		WebActivity.startIntentResult(mActivity, "全部评论", HttpUrl.getH5Url("https://api.clockin.example/comment/article/list.htm", map));
	}

	/**
	 * Needs loaded data, because the share URL, title, introduction and image all come from it.
	 * The values 2 and the article id are passed on as they are.
	 */
	private void share() {
		if (data == null)
			PrintUtil.toastMakeText("稍等一下");
		else
			new ShareDialog(mActivity, data.getShareUrl(), data.getTitle(), data.getIntroduction(), new UMImage(mActivity, data.getPic()), 2, data.getId()).show();
	}

	/**
	 * Works like collect(): the old like flag picks the toast, and update() then shows the new
	 * state and count.
	 */
	private void praise() {
		if (data == null) {
			PrintUtil.toastMakeText("稍等一下");
			return;
		}
		ClockInBo.likeArticle(id, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					if (data.getIsLike().equals("y"))
						PrintUtil.toastMakeText("取消点赞");
					else
						PrintUtil.toastMakeText("点赞成功");
					update();
				} else
					result.printErrorMsg();
			}
		});
	}

	/**
	 * Each link the page tries to open goes to h5Listener with the parameter map supplied by the
	 * base client.
	 */
	private class MyWebViewClient extends KgWebViewClient {
		@Override
		public void onShouldOverrideUrlLoading(WebView view, String url, Map<String, String> parameter) {
			h5Listener(parameter);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			// Only one full-screen view is allowed at a time. A second request is refused at once
			// by reporting it as hidden.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Goes full screen and landscape, then stacks the video and a new overlay in a black
			// holder that covers the whole decor view.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			isScreen = true;

			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			fullscreenContainer = new FullscreenHolder(mActivity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			fullscreenContainer.addView(view, layoutParams);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Added after the video, so the brightness and volume overlay draws on top of it.
			fullscreenContainer.addView(getVideoMoreView(), layoutParams1);
			decor.addView(fullscreenContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Stored last; inCustomView() and the back key use these fields to undo full screen.
			xCustomView = view;
			xCustomViewCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			// With no view shown there is nothing to undo, so repeated calls do nothing.
			if (xCustomView == null)
				return;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			x5WV.setOnTouchListener(null);

			isScreen = false;

			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			// Clears the holder and both fields before calling back the page, so a later
			// full-screen request is accepted again.
			decor.removeView(fullscreenContainer);
			xCustomView.setVisibility(View.GONE);
			fullscreenContainer = null;
			xCustomView = null;
			xCustomViewCallback.onCustomViewHidden();
		}
	}

	/**
	 * Black backdrop that passes every touch in full screen to onTouchListener. It returns the
	 * default intercept result, so the video still gets its events.
	 */
	private class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			onTouchListener.onTouch(fullscreenContainer, ev);
			return super.onInterceptTouchEvent(ev);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					finish();// 返回
					break;
				case R.id.praiseLayout:
					praise();// 点赞
					break;
				case R.id.collectLayout:
					collect();// 收藏
					break;
				case R.id.commentLayout:
					comment();// 评论
					break;
				case R.id.shareLayout:
					share();// 分享
					break;
			}
		}
	};

	/**
	 * Created with the activity, so moreRun runs on the thread that built it.
	 */
	private Handler handler = new Handler();

	// 全屏时左半屏上下滑动调节亮度，右半屏调节音量
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// pMove is the y of the last applied step. A move must go at least 10 pixels past it
		// before another step applies, so the number of steps follows the drag distance.
		float xDown, xMove, pMove, yDown, yMove;
		boolean isVisibility;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new touch cancels a pending hide, so the overlays stay up while the user
					// keeps dragging.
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
					// For example, on a screen 1080 pixels wide, a drag that starts at x 400
					// changes brightness and one that starts at x 600 changes volume.
					if (xDown < (screenWidth / 2)) {
						if (isScreen && videoMoreVolumeLL.getVisibility() == View.VISIBLE) {
							videoMoreVolumeLL.setVisibility(View.GONE);
						}
						if (yMove < pMove) {
							if (pMove - yMove < 10)
								return false;
							// Clamped to the range: at 250, an upward step gives 255 instead of
							// 260; at 5, a downward step gives 0.
							if (screenBrightness + 10 < 255) {
								screenBrightness += 10;
							} else {
								screenBrightness = 255;
							}
						} else {
							if (yMove - pMove < 10)
								return false;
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
						}
						pMove = yMove;
						isVisibility = false;
					} else {
						if (isScreen && videoMoreBrightnessLL.getVisibility() == View.VISIBLE) {
							videoMoreBrightnessLL.setVisibility(View.GONE);
						}
						if (yMove < pMove) {
							if (pMove - yMove < 10)
								return false;
							// Volume rises one level per step and stops at volumeMax; at the top,
							// the same level is written again.
							if (yMove < pMove - 2)
								volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCurrent < volumeMax ? ++volumeCurrent : volumeCurrent, AudioManager.FLAG_VIBRATE);
						} else {
							if (yMove - pMove < 10)
								return false;
							// Volume falls one level per step and stops at 0.
							if (yMove > pMove - 2)
								volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCurrent > 0 ? --volumeCurrent : volumeCurrent, AudioManager.FLAG_VIBRATE);
						}
						if (isScreen) {
							videoMoreVolumeLL.setVisibility(View.VISIBLE);
							videoMoreVolumePB.setProgress(volumeCurrent);
						}
						pMove = yMove;
						isVisibility = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Two seconds after the finger lifts, moreRun hides both overlays unless a new
					// touch cancels it first.
					handler.postDelayed(moreRun, 2000);
					isRun = true;
					break;
			}
			// Always returns false, so touches are never used up here.
			return false;
		}
	};

	private Runnable moreRun = new Runnable() {
		@Override
		public void run() {
			isRun = false;
			if (isScreen) {
				videoMoreBrightnessLL.setVisibility(View.GONE);
				videoMoreVolumeLL.setVisibility(View.GONE);
			}
		}
	};

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Requests portrait again after the chrome client has undone full screen.
	 */
	public void hideCustomView() {
		xWebChromeClient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void guide() {
		// Shows the guide only while the stored flag is unset. The flag is set before the dialog
		// opens, so the guide does not return even if it is closed at once.
		if (!Storage.getBooleanValue(mActivity, "guideClockInDetail")) {
			Storage.setBooleanValue(mActivity, "guideClockInDetail", true);
			new GuideDialog(mActivity, 2).show();
		}
	}
}
