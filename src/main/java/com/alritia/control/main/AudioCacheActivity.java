/*
 * Lists the audio items stored in the local database and plays them one at a time through a single
 * MediaPlayer, with a list panel and a detail panel that shows cover, progress, favorite, share
 * and slide controls. Tapping a row, or stepping next or previous, sets playPosition, the index
 * into datas that every other part reads, and hands the item to audioPlay, which prepares the
 * stream asynchronously. The prepared listener then starts playback and redraws both panels. A 200
 * ms loop posted on the seek bar updates the times and progress and saves the position of the
 * current item. Long-pressing a row deletes the item's cached file and database row and keeps
 * playPosition aligned.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.baseViewholder.AdapterItemOnClickListener;
import com.alritia.adapter.baseViewholder.CommonAdapter;
import com.alritia.adapter.baseViewholder.ViewHolder;
import com.alritia.bo.AudioBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.AudioCache;
import com.alritia.control.BaseActivity;
import com.alritia.dao.AudioBeanDao;
import com.alritia.dialog.SelectDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.AudioBean;
import com.alritia.utils.DBManager;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class AudioCacheActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private View back;
    @FindViewById(id = R.id.list_view)
    private ListView listView;


    /**
     * Rows shown by the adapter, in database order; playPosition indexes into this list, so any
     * removal must adjust it.
     */
    private List<AudioBean> datas = new ArrayList<>();
    private MyAdapter mAdapter;

    @FindViewById(id = R.id.cb_bottom_play)
    private CheckBox mCbBottomPlay;
    @FindViewById(id = R.id.tv_bottom_title)
    private TextView mTvBottomTitle;
    @FindViewById(id = R.id.tv_bottom_duration)
    private TextView mTvBottomDuration;
    @FindViewById(id = R.id.tv_bottom_album_title)
    private TextView mTvBottomAlbumTitle;

    @FindViewById(id = R.id.ly_audio_bottom_ctrl)
    private RelativeLayout mLyAudioBottomCtrl;
    @FindViewById(id = R.id.iv_bottom_pull)
    private ImageView mIvBottomPull;

    @FindViewById(id = R.id.ly_audio_list)
    private LinearLayout mLyAudioList;

    @FindViewById(id = R.id.ly_audio_detail)
    private LinearLayout mLyAudioDetail;
    @FindViewById(id = R.id.iv_detail_next)
    private ImageView mIvDetailNext;
    @FindViewById(id = R.id.iv_detail_last)
    private ImageView mIvDetailLast;
    @FindViewById(id = R.id.iv_detail_cover)
    private ImageView mIvDetailCover;
    @FindViewById(id = R.id.iv_detail_back)
    private ImageView mIvDetailBack;
    @FindViewById(id = R.id.cb_detail_play)
    private CheckBox mCbDetailPlay;

    @FindViewById(id = R.id.tv_detail_title)
    private TextView mTvDetailTitle;
    @FindViewById(id = R.id.tv_detail_duration)
    private TextView mTvDetailDuration;
    @FindViewById(id = R.id.tv_detail_album_title)
    private TextView mTvDetailAlbumTitle;

    @FindViewById(id = R.id.tv_detail_progress)
    private TextView mTvDetailProgress;
    @FindViewById(id = R.id.seek_bar)
    private SeekBar mSeekBar;

    @FindViewById(id = R.id.tv_detail_collect)
    private TextView mTvDetailCollect;
    @FindViewById(id = R.id.tv_detail_audio_list)
    private TextView mTvDetailAudioList;
    @FindViewById(id = R.id.tv_detail_share)
    private TextView mTvDetailShare;
    @FindViewById(id = R.id.tv_detail_ppt)
    private View mTvDetailPPT;

    private MediaPlayer mediaPlayer;
    /**
     * Index in datas of the chosen item, or -1 when none is chosen; at -1, audioNext plays index 0
     * and audioLast only shows a toast.
     */
    private int playPosition = -1;

    /**
     * Runs every 200 ms for the activity's whole lifetime: upProgress is called first so the loop
     * keeps going even while paused, and the UI is refreshed only while audio plays.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            upProgress();

            if (!mediaPlayer.isPlaying()) {
                return;
            }

            // The seek bar's progress and its max (set in setView) are both in milliseconds, so
            // the thumb follows the position directly.
            mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            mTvDetailProgress.setText(TimeUtil.timeParse(mediaPlayer.getCurrentPosition()));
            mTvDetailDuration.setText(TimeUtil.timeParse(mediaPlayer.getDuration()));
            mTvBottomDuration.setText(TimeUtil.timeParse(mediaPlayer.getCurrentPosition()));

            if (playPosition == -1 || playPosition >= datas.size()) {
                return;
            }

            // Stores the current position in whole seconds, e.g. 83,500 ms is saved as 83; this is
            // skipped when playPosition does not point inside datas.
            AudioCache.setDuration(datas.get(playPosition), mediaPlayer.getCurrentPosition() / 1000);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.iv_detail_next:
                    audioNext();
                    break;
                case R.id.iv_detail_last:
                    audioLast();
                    break;
                case R.id.iv_detail_back:
                // Both controls leave the detail panel, showing the list and the bottom bar again.
                case R.id.tv_detail_audio_list:
                    mLyAudioBottomCtrl.setVisibility(View.VISIBLE);
                    mLyAudioList.setVisibility(View.VISIBLE);
                    mLyAudioDetail.setVisibility(View.GONE);
                    break;
                // Opens the detail panel over the hidden list; the bottom bar's visibility is left
                // as it was.
                case R.id.iv_bottom_pull:
                    mLyAudioDetail.setVisibility(View.VISIBLE);
                    mLyAudioList.setVisibility(View.GONE);
                    break;
                case R.id.tv_detail_collect:
                    // Each detail action checks playPosition first, since it is -1 before any row
                    // is played and after the playing row is deleted.
                    if (playPosition >= 0 && playPosition < datas.size()) {
                        collect(datas.get(playPosition));
                    }
                    break;
                case R.id.tv_detail_ppt:
                    if (playPosition >= 0 && playPosition < datas.size()) {
                        // Pausing first keeps the audio from running on under the slide screen.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        AudioBean item = datas.get(playPosition);
                        AudioPPTActivity.actionStart(mActivity, item);
                    }
                    break;
                case R.id.tv_detail_share:
                    if (playPosition >= 0 && playPosition < datas.size()) {
                        AudioBean item = datas.get(playPosition);
                        ShareDialog dialog = new ShareDialog(mActivity, item.getShareUrl(), item.getTitle(), item.getTitle(), new UMImage(mActivity, item.getPic()));
                        dialog.show();
                    }
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // only react to user taps, not to programmatic setChecked calls
            if (!buttonView.isPressed()) {
                return;
            }

            audioChangeState();
        }
    };

    /**
     * When a track ends, both boxes are set to the paused state before advancing; on the last item
     * audioNext only shows a toast, so the controls stay paused.
     */
    private MediaPlayer.OnCompletionListener mMpCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCbBottomPlay.setChecked(true);
            mCbDetailPlay.setChecked(true);

            audioNext();
        }
    };

    /**
     * Playback starts only here, once the prepareAsync issued by audioPlay has finished; setView
     * then shows the bottom bar and sets the seek bar's max to the duration, which is known by
     * now.
     */
    private MediaPlayer.OnPreparedListener mMpPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            setView(true);
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mMpBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the user lets go of the thumb, using the progress value in
            // milliseconds.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    };

    public static void actionStart(Context mContext) {
        mContext.startActivity(new Intent(mContext, AudioCacheActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cache);

        init();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Removes the self-reposting progress loop so it does not run again against the released
        // player.
        mSeekBar.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    /**
     * Binds the adapter to datas, fills datas from the database, wires every listener, creates the
     * player and starts the progress loop once.
     */
    private void init() {
        mAdapter = new MyAdapter(mActivity, datas, R.layout.item_audio_cache);
        listView.setAdapter(mAdapter);

        // Items are ordered by Sort, with Id breaking ties; this order defines what next and
        // previous mean.
        List<AudioBean> list = DBManager.getInstance()
                .getDaoSession()
                .getAudioBeanDao()
                .queryBuilder()
                .orderAsc(AudioBeanDao.Properties.Sort, AudioBeanDao.Properties.Id)
                .list();

        if (list != null) {
            datas.addAll(list);
            mAdapter.notifyDataSetChanged();
        }

        mCbBottomPlay.setOnCheckedChangeListener(checkedChangeListener);
        mCbDetailPlay.setOnCheckedChangeListener(checkedChangeListener);
        back.setOnClickListener(clickListener);
        mIvBottomPull.setOnClickListener(clickListener);
        mIvDetailLast.setOnClickListener(clickListener);
        mIvDetailNext.setOnClickListener(clickListener);
        mIvDetailBack.setOnClickListener(clickListener);
        mTvDetailAudioList.setOnClickListener(clickListener);
        mTvDetailCollect.setOnClickListener(clickListener);
        mTvDetailShare.setOnClickListener(clickListener);
        mTvDetailPPT.setOnClickListener(clickListener);

        // One player is created for the activity and reused for every track by the reset in
        // audioPlay.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(mMpBufferingUpdateListener);
        mediaPlayer.setOnCompletionListener(mMpCompletionListener);
        mediaPlayer.setOnPreparedListener(mMpPreparedListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        upProgress();
    }

    /**
     * Fetches the item's details from the server and copies only the favorite flag onto the local
     * bean, so later redraws from the list show the same state; a null bean is ignored.
     */
    private void initData(final AudioBean audioBean) {
        if (audioBean == null) {
            return;
        }

        AudioBo.audioDetail(audioBean.getId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    AudioBean bean = result.getObj(AudioBean.class);
                    if (bean != null) {
                        audioBean.setIsFavorite(bean.getIsFavorite());
                    }

                    // A flag of "y" in any letter case means favorited; anything else, including
                    // null, shows the uncollected label and icon.
                    mTvDetailCollect.setText("y".equalsIgnoreCase(audioBean.getIsFavorite()) ? "已收藏" : "收藏");
                    mTvDetailCollect.setCompoundDrawablesWithIntrinsicBounds(
                            null, getResources().getDrawable("y".equalsIgnoreCase(audioBean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null);
                }
            }
        });
    }

    /**
     * isPlay drives both check boxes inversely: checked means paused, unchecked means playing.
     */
    private void setView(boolean isPlay) {
        mCbBottomPlay.setChecked(!isPlay);
        mCbDetailPlay.setChecked(!isPlay);

        mLyAudioBottomCtrl.setVisibility(isPlay ? View.VISIBLE : View.GONE);
        // The duration is in milliseconds, matching the progress values written by the loop.
        mSeekBar.setMax(mediaPlayer.getDuration());

        // The title, cover and favorite state are only drawn when playPosition points inside
        // datas.
        if (playPosition != -1 && playPosition < datas.size()) {
            mTvBottomTitle.setText(datas.get(playPosition).getTitle());

            mTvDetailTitle.setText(datas.get(playPosition).getTitle());
            GeekBitmap.display(mIvDetailCover, datas.get(playPosition).getPic());

            mTvDetailCollect.setText("y".equalsIgnoreCase(datas.get(playPosition).getIsFavorite()) ? "已收藏" : "收藏");
            mTvDetailCollect.setCompoundDrawablesWithIntrinsicBounds(
                    null, getResources().getDrawable("y".equalsIgnoreCase(datas.get(playPosition).getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null);
        }
    }

    private synchronized void audioPlay(AudioBean audioBean) {
        try {
            // Resetting before setDataSource lets the same player move from whatever state it is
            // in to a new track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioBean.getAudioURL());
            // prepareAsync returns at once; playback starts in the prepared listener. A failure
            // here lands in the catch below, which shows the chosen track as not playing.
            mediaPlayer.prepareAsync();

            mTvDetailCollect.setText("y".equalsIgnoreCase(audioBean.getIsFavorite()) ? "已收藏" : "收藏");
            mTvDetailCollect.setCompoundDrawablesWithIntrinsicBounds(
                    null, getResources().getDrawable("y".equalsIgnoreCase(audioBean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null);
            mTvDetailPPT.setVisibility("y".equalsIgnoreCase(audioBean.getIsHavePpt()) ? View.VISIBLE : View.GONE);

            // The detail request runs asynchronously and can overwrite the favorite label that
            // setView draws, once prepared, from the cached list item.
            initData(audioBean);

        } catch (Exception e) {
            // On failure the controls show the paused state but still display the chosen item's
            // title and cover, so the user sees which track failed.
            e.printStackTrace();
            mCbBottomPlay.setChecked(true);
            mCbDetailPlay.setChecked(true);
            mTvBottomTitle.setText(audioBean.getTitle());
            mTvDetailTitle.setText(audioBean.getTitle());
            GeekBitmap.display(mIvDetailCover, audioBean.getPic());
            PrintUtil.toastMakeText("播放失败");
        }
    }

    /**
     * Posted on the seek bar so the runnable runs on the UI thread; each run calls this again to
     * schedule the next one.
     */
    private synchronized void upProgress() {
        mSeekBar.postDelayed(progressRunnable, 200);
    }

    /**
     * Reached only from user taps on either play box; the view is redrawn from the player's actual
     * state rather than from the box value, which keeps both boxes in step.
     */
    private synchronized void audioChangeState() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

        } else {
            mediaPlayer.start();
        }

        setView(mediaPlayer.isPlaying());
    }

    /**
     * Stops at the end of the list: with 3 items, playPosition 2 gives 2 >= 2 and only a toast is
     * shown, while from -1 it moves on to 0.
     */
    private synchronized void audioNext() {
        if (playPosition >= datas.size() - 1) {
            PrintUtil.toastMakeText("已是最后一个");
            return;
        }

        // The progress fields are cleared before switching, so the previous track's times are not
        // shown while the new one prepares.
        mSeekBar.setProgress(0);
        mTvDetailProgress.setText("");
        mTvDetailDuration.setText("");

        playPosition ++;

        audioPlay(datas.get(playPosition));
    }

    private synchronized void audioLast() {
        // At index 0, or at -1 when nothing has been chosen, there is no earlier item.
        if (playPosition <= 0) {
            PrintUtil.toastMakeText("已是第一个");
            return;
        }

        mSeekBar.setProgress(0);
        mTvDetailProgress.setText("");
        mTvDetailDuration.setText("");

        playPosition --;

        audioPlay(datas.get(playPosition));
    }

    /**
     * Sends the favorite toggle to the server and flips the local flag only after a successful
     * reply, then redraws the label and icon from the new flag.
     */
    private void collect(final AudioBean bean) {
        AudioBo.favoriteAudioContent(bean.getId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    if ("y".equalsIgnoreCase(bean.getIsFavorite())) {
                        bean.setIsFavorite("n");
                    } else {
                        bean.setIsFavorite("y");
                    }

                    mTvDetailCollect.setText("y".equalsIgnoreCase(bean.getIsFavorite()) ? "已收藏" : "收藏");
                    mTvDetailCollect.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable("y".equalsIgnoreCase(bean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f),
                            null, null);

                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Builds each row from an AudioBean and attaches new click and long-click listeners bound to
     * that row's holder and item.
     */
    private class MyAdapter extends CommonAdapter<AudioBean> {

        public MyAdapter(Context context, List<AudioBean> data, int item_layout_id) {
            super(context, data, item_layout_id);
        }

        @Override
        public void convert(ViewHolder holder, AudioBean item) {
            holder.getView(R.id.ly_main).setOnClickListener(new ItemClickListener(holder, item));
            holder.setText(R.id.tv_duration, "时长： " + item.getDuration());
            holder.setText(R.id.tv_title, item.getTitle());
            // The slide button is hidden on every row; slides are opened from the detail panel
            // instead.
            holder.getView(R.id.tv_ppt).setVisibility(View.GONE);
            holder.getView(R.id.tv_ppt).setOnClickListener(new ItemClickListener(holder, item));
            holder.getView(R.id.ly_main).setOnLongClickListener(new ItemLongClickListener(holder, item));
        }
    }

    /**
     * Asks for confirmation through a SelectDialog, then deletes one downloaded item; the dialog
     * is kept in a field so either button can dismiss it.
     */
    private class ItemLongClickListener implements View.OnLongClickListener{
        protected ViewHolder holder;
        protected AudioBean item;

        private ItemLongClickListener(ViewHolder holder, AudioBean item) {
            this.holder = holder;
            this.item = item;
        }

        private SelectDialog selectDialog;

        private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        if(selectDialog!=null){
                            selectDialog.dismiss();
                        }
                        break;
                    case R.id.confirm:

                        // Removes the cached file first, then the database row, then the list
                        // entry.
                        item.delCache();
                        DBManager.getInstance()
                                .getDaoSession()
                                .getAudioBeanDao()
                                .delete(item);
                        // The index is read before removal so that playPosition stays on the same
                        // bean: if item 3 is playing and item 1 is deleted, playPosition becomes
                        // 2, and deleting the playing row itself resets it to -1.
                        int index = datas.indexOf(item);
                        datas.remove(item);
                        if (index != -1 && index < playPosition) {
                            playPosition--;
                        } else if (index == playPosition) {
                            playPosition = -1;
                        }
                        mAdapter.notifyDataSetChanged();

                        if(selectDialog!=null){
                            selectDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public boolean onLongClick(View v) {
            selectDialog =  new SelectDialog(mActivity, "删除下载","确定删除该文件？",  mClickListener);
            selectDialog.show();
            // Returning true consumes the long press, so lifting the finger does not fire the
            // row's click listener.
            return true;
        }
    }

    /**
     * Handles taps on a row and on its slide button.
     */
    private class ItemClickListener extends AdapterItemOnClickListener<AudioBean> {

        public ItemClickListener(ViewHolder holder, AudioBean item) {
            super(holder, item);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ly_main) {
                // The holder's position becomes playPosition, so next, previous and progress
                // saving follow the tapped row.
                playPosition = holder.getmPosition();
                audioPlay(item);
            } else if (v.getId() == R.id.tv_ppt) {
                mediaPlayer.pause();
                AudioPPTActivity.actionStart(mActivity, item);
            }
        }
    }
}
