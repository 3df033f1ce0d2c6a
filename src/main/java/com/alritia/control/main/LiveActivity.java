/*
 * Live-stream detail screen whose onCreate only inflates its layout, while the static startIntent
 * methods do the work of entering a live session. startIntent saves the video id in Storage under
 * "video_id", then asks LiveBo for the live details asynchronously. On a successful result it
 * parses LiveData, puts it in LiveCache, connects RongIM with the token from that data, and once
 * connected joins the chat room and opens the chat-room screen with the caller's context. Failures
 * at each stage are only logged, so the caller gets no callback either way.
 */
package com.alritia.control.main;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.ali.PlayerControl;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.LiveCache;
import com.alritia.cache.Storage;
import com.alritia.control.BaseActivity;
import com.alritia.control.main.fragment.ChatFragment;
import com.alritia.control.main.fragment.PPTFragment;
import com.alritia.control.main.fragment.QAndAFragment;
import com.alritia.dialog.BaoZiDialog;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.WaitDialog;
import com.alritia.entity.LiveData;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 直播详情页
 */
public class LiveActivity extends BaseActivity {

	// 视频播放控制
	private SurfaceHolder mSurfaceHolder = null;
	private SurfaceView mSurfaceView = null;
	private int mPlayingIndex = -1;
	private StringBuilder msURI = new StringBuilder("");
	private StringBuilder msTitle = new StringBuilder("");
	private int mPosition = 0;
	private int mVolumn = 50;
	private PlayerControl mPlayerControl = null;
	private PowerManager.WakeLock mWakeLock = null;
	private boolean isRun;
	private boolean isStart;

	private boolean isLastWifiConnected = false;
	private boolean isStopPlayer = false;
	private boolean isPausePlayer = false;
	private boolean isCurrentRunningForeground = true;

	public static final String TAG = "LiveActivity";

	public static final int REFRESH_Q_AND_A = 2;

	public static final int CHAT = 1;

	/**
	 * Command codes run 1 to 6 and status codes 1 to 4, so the same number can be both a command
	 * and a status; compare a value only against constants from its own set.
	 */
	public static final int CMD_START = 1;
	public static final int CMD_STOP = 2;
	public static final int CMD_PAUSE = 3;
	public static final int CMD_RESUME = 4;
	public static final int CMD_VOLUME = 5;
	public static final int CMD_SEEK = 6;

	public static final int STATUS_START = 1;
	public static final int STATUS_STOP = 2;
	public static final int STATUS_PAUSE = 3;
	public static final int STATUS_RESUME = 4;

	public static final int TEST = 0;

	// 弹幕
	private DanmakuContext danmakuContext;
	/**
	 * parse always returns an empty Danmakus, so a danmaku view prepared with this parser starts
	 * with no preloaded comments and shows only those added later.
	 */
	private BaseDanmakuParser parser = new BaseDanmakuParser() {

		@Override
		protected IDanmakus parse() {
			return new Danmakus();
		}
	};

	private int count = 0;
	private boolean isFirst = true;
	private boolean showDanmaku;
	private boolean isDanMu = true;

	@FindViewById(id = R.id.liveScroll)
	private ScrollView liveSV;

	@FindViewById(id = R.id.back)
	private ImageButton backIBtn;

	@FindViewById(id = R.id.onLayout)
	private LinearLayout onLL;

	@FindViewById(id = R.id.onImg)
	private ImageView onIV;

	@FindViewById(id = R.id.onTxt)
	private TextView onTV;

	@FindViewById(id = R.id.title)
	private TextView titleTV;

	@FindViewById(id = R.id.tip)
	private TextView tipTV;

	@FindViewById(id = R.id.v1)
	private RelativeLayout mV1;

	@FindViewById(id = R.id.start)
	private ImageButton startIBtn;

	@FindViewById(id = R.id.pause)
	private ImageButton pauseIBtn;

	@FindViewById(id = R.id.screen)
	private ImageButton screenIBtn;

	@FindViewById(id = R.id.load_layout)
	private LinearLayout mLoadLayout;

	@FindViewById(id = R.id.videoLayout)
	private FrameLayout videoFL;

	@FindViewById(id = R.id.intro)
	private TextView introTV;

	@FindViewById(id = R.id.firstHeadPortrait)
	private UploadSingleView firstHeadPortraitUSV;

	@FindViewById(id = R.id.secondHeadPortrait)
	private UploadSingleView secondHeadPortraitUSV;

	@FindViewById(id = R.id.thirdHeadPortrait)
	private UploadSingleView thirdHeadPortraitUSV;

	@FindViewById(id = R.id.reward)
	private TextView rewardTV;

	@FindViewById(id = R.id.moreGroup)
	private RadioGroup moreRG;

	@FindViewById(id = R.id.moreLayout)
	private RelativeLayout moreRL;

	@FindViewById(id = R.id.rankingLayout)
	private RelativeLayout rankingRL;

	@FindViewById(id = R.id.brightnessLayout)
	private LinearLayout brightnessLL;

	@FindViewById(id = R.id.brightness)
	private ProgressBar brightnessPB;

	@FindViewById(id = R.id.errorInfo)
	private TextView errorInfoTV;

	@FindViewById(id = R.id.danMuView)
	private DanmakuView danmakuView;

	@FindViewById(id = R.id.volumeLayout)
	private LinearLayout volumeLL;

	@FindViewById(id = R.id.volume)
	private ProgressBar volumePB;

	/**
	 * 问答界面
	 */
	private QAndAFragment qAndAFragment;

	private PPTFragment pptFragment;

	private ChatFragment chatFragment;

	private LiveData data;

	private boolean isOn;

	private int screenWidth;

	private int volumeMax;

	private int volumeCurrent;

	private AudioManager volumeManager;

	private GestureDetector mGestureDetector;

	/**
	 * 屏幕第一亮度
	 */
	private int screenBrightness;

	/**
	 * 没有权限提示框
	 */
	private HintDialog noPermissionDialog;

	/**
	 * 豹子不足提示框
	 */
	private HintDialog baoZiPayDialog;

	/**
	 * 购买豹子
	 */
	private HintDialog baoZiBuyDialog;

	/**
	 * 打赏豹子框
	 */
	private BaoZiDialog baoZiDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
	}

	/**
	 * Returns the bound live scroll view so code outside the activity can reach it.
	 */
	public ScrollView getLiveSV() {
		return liveSV;
	}

	/**
	 * Converts the numeric id with String.valueOf and delegates, so both overloads store and
	 * request the same string; for example 42 becomes "42".
	 */
	public static void startIntent(Context context,int videoId,WaitDialog dialog){
		startIntent(context,String.valueOf(videoId),dialog);
	}

	public static void startIntent(final Context context,String videoId,final WaitDialog dialog){
		// The id is saved before the request is sent, so it stays stored even when the request or
		// chat connection later fails.
		Storage.setStringValue(context, "video_id", videoId);
		// The callback runs when the detail request completes, after startIntent has already
		// returned.
		LiveBo.videoLiveDetail(videoId, new NewResultCallBack() {
			@Override
			public void onResultSuccess(int statusCode, Result result) {
				// Only a successful result is parsed and cached; otherwise the error message is
				// printed and no chat connection is attempted.
				if (result.isSuccess()) {

					// Declared final so the nested RongIM callbacks below can read the chat token
					// and chat room id from it.
					final LiveData data = result.getObj(LiveData.class);
					// Caching happens before connecting, so LiveCache holds the live data whatever
					// the outcome of the chat connection.
					LiveCache.putLive(data);


					RongIM.connect(data.getRongToken(), new RongIMClient.ConnectCallback() {
						@Override
						public void onTokenIncorrect() {
							// A rejected token is only logged; nothing retries or tells the user.
							Log.e("long","onTokenIncorrect");
						}

						@Override
						public void onSuccess(String s) {
							Log.e("rong","id = "+data.getChatroomId());
							// The join outcome is reported to this callback, which only logs
							// success or the error message.
							RongIM.getInstance().joinExistChatRoom(data.getChatroomId(), 0, new RongIMClient.OperationCallback() {
								@Override
								public void onSuccess() {
									Log.e("long","onSuccess");
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									Log.e("long","onSuccess onError = "+errorCode.getMessage());
								}
							});
							// Runs right after the join request is issued rather than from its
							// success callback, so the chat screen opens even if the join later
							// reports an error.
							RongIM.getInstance().startChatRoomChat(context,data.getChatroomId(),false);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {

							// Connection errors are only logged; the chat screen is not opened on
							// this path.
							Log.e("long","onError = "+errorCode.getMessage());
						}
					});
				} else {
					result.printErrorMsg();
				}

			}
		});
	}
}
