/*
 * Shows one audio item together with its slide pictures. The item arrives as an intent extra, its
 * id is used to fetch the slide details, and the result fills the texts, the cover and a picture
 * pager, then starts loading the audio. One MediaPlayer is created during setup and released on
 * destroy, and a tap on the play checkbox toggles playback only once the player reports prepared.
 * A runnable posted on the checkbox re-posts itself every 200 ms and writes the playback position
 * into the duration label while audio plays. Arrow buttons and pager swipes share one
 * current-index field, which drives arrow visibility and the page indicator.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.AudioBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.BaseActivity;
import com.alritia.entity.AudioBean;
import com.alritia.entity.AudioPPTBean;
import com.alritia.service.DownService;

import java.util.ArrayList;
import java.util.List;

public class AudioPPTActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	@FindViewById(id = R.id.back)
	private ImageView mBack;
	@FindViewById(id = R.id.tv_title)
	private TextView mTvTitle;
	@FindViewById(id = R.id.iv_ppt_down)
	private ImageView mIvPptDown;
	@FindViewById(id = R.id.tv_cover)
	private ImageView mTvCover;
	@FindViewById(id = R.id.cb_play)
	private AppCompatCheckBox mCbPlay;
	@FindViewById(id = R.id.tv_audio_title)
	private TextView mTvAudioTitle;
	@FindViewById(id = R.id.tv_describe)
	private TextView mTvDescribe;
	@FindViewById(id = R.id.iv_left)
	private ImageView mIvLeft;
	@FindViewById(id = R.id.view_pager)
	private ViewPager mViewPager;
	@FindViewById(id = R.id.iv_right)
	private ImageView mIvRight;
	@FindViewById(id = R.id.tv_indicate)
	private TextView mTvIndicate;
	@FindViewById(id = R.id.tv_duration)
	private TextView mTvDuration;
	@FindViewById(id = R.id.ly_pic)
	private View lyPic;

	/**
	 * The extra key must match the one initView reads back with getSerializableExtra.
	 */
	public static void actionStart(Context context, AudioBean audioBean) {
		Intent intent = new Intent(context, AudioPPTActivity.class);
		intent.putExtra("audioBean", audioBean);
		context.startActivity(intent);
	}

	private AudioPPTBean pptBean;
	private AudioBean audioBean;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_ppt);
		// initView must run first: it reads the extra that initData checks, and it creates the
		// player and adapter that setView later uses.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null)
			mediaPlayer.release();
		// Stops the self-reposting progress loop, which would otherwise keep re-posting itself
		// every 200 ms after the activity is gone.
		mCbPlay.removeCallbacks(progressRunnable);

		super.onDestroy();
	}

	private void initView() {
		audioBean = (AudioBean) getIntent().getSerializableExtra("audioBean");

		mBack.setOnClickListener(this);
		mIvPptDown.setOnClickListener(this);
		mIvLeft.setOnClickListener(this);
		mIvRight.setOnClickListener(this);
		mCbPlay.setOnCheckedChangeListener(this);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(mMpBufferingUpdateListener);
		mediaPlayer.setOnCompletionListener(mMpCompletionListener);
		// audioChangeState checks this flag before any start or pause, and audioPlay clears it
		// again whenever a new source is loaded.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				audioPrepared = true;
			}
		});

		mViewPager.setAdapter(vpAdapter);
		mViewPager.addOnPageChangeListener(this);
		// Starts the progress loop before any audio is loaded; the runnable keeps polling and
		// writes the label only while the player is playing.
		upProgress();
	}

	private void initData() {
		// With no extra there is no id to fetch, so the screen stays empty and the player never
		// gets a source.
		if (audioBean == null)
			return;

		AudioBo.audioArticle(audioBean.getId(), new NewResultCallBack() {
			@Override
			public void onResultSuccess(int code, Result result) {
				if (result.isSuccess()) {
					pptBean = result.getObj(AudioPPTBean.class);
					setView();
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	private void setView() {
		if (pptBean == null)
			return;
		mTvTitle.setText(pptBean.getTitle());
		mTvAudioTitle.setText(pptBean.getTitle());
		mTvDescribe.setText(pptBean.getIntroduction());
		// The label first shows the total duration from the server; once playback runs,
		// progressRunnable overwrites it with the elapsed position.
		mTvDuration.setText(pptBean.getDuration());
		GeekBitmap.display(mTvCover, pptBean.getPic());

		// The fetched list replaces the empty default and may be null; getCount treats null as
		// zero pages, and the picture area is hidden below for null or empty.
		picDatas = pptBean.getPptPicUrls();
		vpAdapter.notifyDataSetChanged();

		audioPlay(audioBean);

		lyPic.setVisibility(picDatas == null || picDatas.isEmpty() ? View.GONE
				: View.VISIBLE);
		mIvLeft.setVisibility(View.INVISIBLE);
		// With five pictures the indicator starts as "1/5"; the left arrow is hidden because the
		// pager opens on the first page.
		mTvIndicate.setText(picDatas == null ? "" : "1/" + picDatas.size());
	}

	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// Re-posting before the playing check keeps the loop alive while paused, so the label
			// resumes updating as soon as playback starts again.
			upProgress();
			if (!mediaPlayer.isPlaying()) {
				return;
			}
			mTvDuration.setText(TimeUtil.timeParse(mediaPlayer
					.getCurrentPosition()));
		}
	};

	private MediaPlayer mediaPlayer;
	private boolean audioPrepared = false;

	private List<String> picDatas = new ArrayList<>();
	private PagerAdapter vpAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return picDatas == null ? 0 : picDatas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(container.getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// An empty URL shows the loading placeholder instead of requesting an image.
			String picUrl = picDatas.get(position);
			if (!TextUtils.isEmpty(picUrl))
				GeekBitmap.display(view, picUrl);
			else
				view.setImageResource(R.drawable.ic_pic_loding);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The view itself is the page key, which is why isViewFromObject compares by identity
			// and destroyItem removes the object directly.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	/**
	 * 监听播放完毕
	 */
	private MediaPlayer.OnCompletionListener mMpCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
		}
	};

	/**
	 * 监听缓冲数
	 */
	private MediaPlayer.OnBufferingUpdateListener mMpBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

		}
	};

	private synchronized void upProgress() {
		mCbPlay.postDelayed(progressRunnable, 200);
	}

	private synchronized void audioPlay(AudioBean audioBean) {
		// The null check is on the field while the source comes from the parameter; setView passes
		// the field, so both are the same object there.
		if (AudioPPTActivity.this.audioBean == null)
			return;
		try {
			// reset returns the player to idle, which setDataSource requires even on the first
			// load. prepareAsync returns at once and the prepared listener marks the player ready.
			// On failure the trace is printed, a message is shown and the player stays unprepared.
			audioPrepared = false;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioBean.getAudioURL());
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			PrintUtil.toastMakeText("音频加载失败");
		}
	}

	private synchronized void audioChangeState() {
		// A tap before prepareAsync finishes, or after a load failure, unchecks the box again;
		// onCheckedChanged ignores that change because the button is not pressed.
		if (!audioPrepared) {
			mCbPlay.setChecked(false);
			return;
		}
		// Start or pause follows the player's actual state, not the checked value passed to the
		// listener.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	/**
	 * Shared by the arrow clicks and onPageSelected, so both ways of navigating agree on the
	 * current page.
	 */
	private int vpCurrentPosiotion = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_ppt_down:
			// Without permission nothing is queued and no toast is shown.
			if (!DownService.checkPermission(mActivity))
				return;
			if (audioBean != null) {
				DownService.actionStart(mActivity, audioBean);
				PrintUtil.toastMakeText("已加入下载");
			}
			break;
		case R.id.iv_left:
			if (vpCurrentPosiotion > 0) {
				vpCurrentPosiotion--;
				mViewPager.setCurrentItem(vpCurrentPosiotion);
			}
			break;
		case R.id.iv_right:
			// With five pictures, index 4 fails 4 < 4, so the right arrow does nothing on the last
			// page; setCurrentItem also triggers onPageSelected, which stores the same index
			// again.
			if (vpCurrentPosiotion < picDatas.size() - 1) {
				vpCurrentPosiotion++;
				mViewPager.setCurrentItem(vpCurrentPosiotion);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Changes made in code, such as setChecked(false) in audioChangeState, are not pressed, so
		// only user taps toggle playback and that revert cannot loop back here.
		if (!compoundButton.isPressed())
			return;
		audioChangeState();
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 hides the left arrow and the last page hides the right one; for example, position
		// 2 of 5 shows both arrows and sets the indicator to "3/5".
		mIvLeft.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
		mIvRight.setVisibility(position >= picDatas.size() - 1 ? View.INVISIBLE
				: View.VISIBLE);
		vpCurrentPosiotion = position;

		if (picDatas != null)
			mTvIndicate.setText(String.valueOf(position + 1) + "/"
					+ picDatas.size());
	}

	/**
	 * Scroll offsets are not used; the arrows and the indicator update only in onPageSelected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
