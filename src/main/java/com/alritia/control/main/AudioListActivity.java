/*
 * Shows one audio album: it fetches the album's tracks by id, lists them, plays one track at a
 * time through a single MediaPlayer, and switches between a list panel, a full detail panel and a
 * selection mode for queuing downloads. The list datas is filled by initData, shown by
 * AudioAdapter, reversed in place by the sort button and indexed by playPosition, which the play,
 * collect, share, download and PPT actions all read. audioPlay prepares asynchronously, and the
 * prepared listener starts playback and refreshes the views through setView(boolean). A repeating
 * 200 ms runnable pushes the position into the seek bar, the time labels and AudioCache. onDestroy
 * releases the player and stops that runnable.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.baseViewholder.AdapterItemOnClickListener;
import com.alritia.adapter.baseViewholder.CommonAdapter;
import com.alritia.adapter.baseViewholder.ViewHolder;
import com.alritia.bo.AudioBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.AudioCache;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.AudioCtrlDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.AudioBean;
import com.alritia.entity.AudioContentBean;
import com.alritia.service.DownService;
import com.alritia.view.AudioDownView;
import com.umeng.socialize.media.UMImage;

import in.srain.cube.views.loadmore.LoadMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * isCache switches the screen between normal play mode and a download-selection mode, where rows
 * show checkboxes and the bottom album bar swaps its play controls for download controls.
 */
public class AudioListActivity extends BaseActivity {

    /**
     * The only extra this screen reads; initView falls back to 0 when it is missing.
     */
    private static final String EXTRA_ID = "id";

    /**
     * The album id is the only input; initView reads it back under EXTRA_ID.
     */
    public static void actionStart(Context context, int id) {
        Intent intent = new Intent(context, AudioListActivity.class);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    private int id;
    /**
     * Null until the content request succeeds; setView() returns early and the dialog and share
     * paths read it as it stands.
     */
    private AudioContentBean contentBean;

    @FindViewById(id = R.id.ly_audio_list)
    private FrameLayout mLyAudioList;
    @FindViewById(id = R.id.ly_album_play)
    private LinearLayout mLyAlbumPlay;
    @FindViewById(id = R.id.ly_album_down)
    private LinearLayout mLyAlbumDown;
    @FindViewById(id = R.id.iv_album_cover)
    private ImageView mIvAlbumCover;
    @FindViewById(id = R.id.tv_album_title)
    private TextView mTvAlbumTitle;
    @FindViewById(id = R.id.tv_album_cover)
    private TextView mTvAlbumCover;
    @FindViewById(id = R.id.tv_album_describe_close)
    private TextView mTvAlbumDescribe;
    @FindViewById(id = R.id.tv_album_describe_pull)
    private TextView mTvAlbumDescribePull;
    @FindViewById(id = R.id.img_pull)
    private ImageView mIvPull;
    @FindViewById(id = R.id.ly_album_describe_pull)
    private View mLyAlbumDescribePull;
    @FindViewById(id = R.id.tv_album_amount)
    private TextView mTvAlbumAmount;
    @FindViewById(id = R.id.tv_album_cache)
    private TextView mTvAlbumCache;
    @FindViewById(id = R.id.tv_album_sort)
    private TextView mTvAlbumSort;
    @FindViewById(id = R.id.list_view_album)
    private LoadMoreListView mListViewAlbum;
    @FindViewById(id = R.id.ly_audio_bottom_ctrl)
    private RelativeLayout mLyAudioBottomCtrl;
    @FindViewById(id = R.id.cb_bottom_play)
    private CheckBox mCbBottomPlay;
    @FindViewById(id = R.id.seek_bar)
    private SeekBar mSeekBar;
    @FindViewById(id = R.id.tv_bottom_duration)
    private TextView mTvBottomDuration;
    @FindViewById(id = R.id.tv_bottom_title)
    private TextView mTvBottomTitle;
    @FindViewById(id = R.id.tv_bottom_album_title)
    private TextView mTvBottomAlbumTitle;
    @FindViewById(id = R.id.iv_bottom_pull)
    private ImageView mIvBottomPull;
    @FindViewById(id = R.id.ly_audio_detail)
    private LinearLayout mLyAudioDetail;
    @FindViewById(id = R.id.tv_detail_audio_list)
    private TextView mTvDetailAudioList;
    @FindViewById(id = R.id.tv_detail_share)
    private TextView mTvDetailShare;
    @FindViewById(id = R.id.tv_detail_down)
    private TextView mTvDetailDown;
    @FindViewById(id = R.id.tv_detail_collect)
    private TextView mTvDetailCollect;
    @FindViewById(id = R.id.iv_detail_back)
    private ImageView mIvDetailBack;
    @FindViewById(id = R.id.tv_detail_title)
    private TextView mTvDetailTitle;
    @FindViewById(id = R.id.iv_detail_cover)
    private ImageView mIvDetailCover;
    @FindViewById(id = R.id.tv_detail_album_title)
    private TextView mTvDetailAlbumTitle;
    @FindViewById(id = R.id.tv_detail_progress)
    private TextView mTvDetailProgress;
    @FindViewById(id = R.id.tv_detail_duration)
    private TextView mTvDetailDuration;
    @FindViewById(id = R.id.iv_detail_last)
    private ImageView mIvDetailLast;
    @FindViewById(id = R.id.cb_detail_play)
    private CheckBox mCbDetailPlay;
    @FindViewById(id = R.id.iv_detail_next)
    private ImageView mIvDetailNext;
    @FindViewById(id = R.id.tv_detail_ppt)
    private View mTvDetailPPT;


    @FindViewById(id = R.id.ly_album_ctrl)
    private View lyAlbumCtrl;
    @FindViewById(id = R.id.iv_album_back)
    private ImageView mIvAlbumBack;
    @FindViewById(id = R.id.iv_down)
    private View ivDown;
    @FindViewById(id = R.id.cb_album_check_all)
    private CheckBox mCbAlbumCheckAll;
    @FindViewById(id = R.id.tv_album_down)
    private TextView mTvAlbumDown;
    @FindViewById(id = R.id.tv_album_down_amount)
    private TextView mTvAlbumDownAmount;
    @FindViewById(id = R.id.tv_album_esc)
    private TextView mTvAlbumEsc;
    @FindViewById(id = R.id.tv_album_play_all)
    private TextView mTvAlbumPlayAll;

    @FindViewById(id = R.id.anim_view)
    private AudioDownView animView;

    /**
     * The single player for the whole screen, created in initView and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Passed to AudioAdapter. It is changed in place by addAll, reverse and setCheck, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<AudioBean> datas = new ArrayList<>();
    private AudioAdapter mAudioAdapter;
    /**
     * Index into datas of the current track; -1 means no track has been chosen yet.
     */
    private int playPosition = -1;
    private boolean isPull = false;
    private boolean isCache = false;
    /**
     * Flipped on each sort click, so it reflects the order currently shown.
     */
    private boolean isDataReverse = false;

    /**
     * Reused by pull(); setRotate replaces its previous content each time.
     */
    private Matrix matrix = new Matrix();
    private AudioCtrlDialog mAudioCtrlDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        // Views, adapter and player must exist before initData, because its callback fills the
        // adapter's list and sets header views.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mSeekBar.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    private void initView() {
        // An absent extra yields album id 0.
        id = getIntent().getIntExtra(EXTRA_ID, 0);
        mAudioCtrlDialog = new AudioCtrlDialog(mActivity);
        mAudioCtrlDialog.setCallback(mAudioCtrlDialogCallback);
        // One checked listener serves both play checkboxes and the check-all box, and it tells
        // them apart by view id.
        mCbBottomPlay.setOnCheckedChangeListener(checkedChangeListener);
        mCbDetailPlay.setOnCheckedChangeListener(checkedChangeListener);
        mIvBottomPull.setOnClickListener(clickListener);
        mIvDetailLast.setOnClickListener(clickListener);
        mIvDetailNext.setOnClickListener(clickListener);
        mTvAlbumCache.setOnClickListener(clickListener);
        mLyAlbumDescribePull.setOnClickListener(clickListener);
        mIvDetailBack.setOnClickListener(clickListener);
        mTvDetailAudioList.setOnClickListener(clickListener);
        mTvAlbumDown.setOnClickListener(clickListener);
        mTvAlbumSort.setOnClickListener(clickListener);
        mTvDetailCollect.setOnClickListener(clickListener);
        mIvAlbumBack.setOnClickListener(clickListener);
        mTvDetailShare.setOnClickListener(clickListener);
        mTvDetailDown.setOnClickListener(clickListener);
        ivDown.setOnClickListener(clickListener);
        mTvDetailPPT.setOnClickListener(clickListener);
        mTvAlbumPlayAll.setOnClickListener(clickListener);
        mTvAlbumEsc.setOnClickListener(clickListener);
        mCbAlbumCheckAll.setOnCheckedChangeListener(checkedChangeListener);
        mAudioAdapter = new AudioAdapter(mActivity, datas, R.layout.item_audio);
        mListViewAlbum.setAdapter(mAudioAdapter);
        // Listeners are attached before any data source is set, so the first prepare already
        // reaches mMpPreparedListener.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(mMpBufferingUpdateListener);
        mediaPlayer.setOnCompletionListener(mMpCompletionListener);
        mediaPlayer.setOnPreparedListener(mMpPreparedListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // Starts the progress loop, which runs for the life of the activity even while nothing
        // plays.
        upProgress();
    }

    /**
     * Builds one animation start point for each row in indexs that is currently on screen. Indexes
     * are positions in datas, mapped to child views by subtracting the first visible position. For
     * example, with rows 3..7 visible and indexs [4, 9], only row 4 yields a point, taken from
     * child 1, and row 9 is ignored.
     */
    public void anim(List<Integer> indexs) {
        if (indexs == null || indexs.isEmpty()) {
            return;
        }
        int first = mListViewAlbum.getFirstVisiblePosition();
        int last = mListViewAlbum.getLastVisiblePosition();
        // Returns when the last visible position lies beyond the data, so no position outside
        // datas is mapped.
        if (datas.isEmpty() || last >= datas.size()) {
            return;
        }
        View childFirst = mListViewAlbum.getChildAt(0);
        if (childFirst == null) {
            return;
        }
        // A zero height means the list has not been laid out yet, so the row tops would be
        // meaningless.
        if (childFirst.getHeight() <= 0) {
            return;
        }
        int top = mListViewAlbum.getTop();

        // start points of the download animation, one per visible selected row
        List<PointF> points = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            if (!indexs.contains(i)) {
                continue;
            }
            View view = mListViewAlbum.getChildAt(i - first);
            if (view == null) {
                continue;
            }
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if (checkBox == null) {
                continue;
            }
            // The point's y is the row top plus the list's own top plus Window.toPx(20), and its x
            // is the fixed Window.toPx(15).
            int y = view.getTop();
            points.add(new PointF(Window.toPx(15), y + top + Window.toPx(20)));
        }

        animView.setPoints(points);
    }

    /**
     * After 100 ms, shifts each view 50 px right and 100 px up through its margins. Each view must
     * carry FrameLayout.LayoutParams, or the cast throws. An empty list posts nothing.
     */
    private void moveView(final List<View> images) {
        if (images.isEmpty()) {
            return;
        }
        mLyAudioList.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View view : images) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    params.leftMargin += 50;
                    params.topMargin -= 100;
                }
            }
        }, 100);
    }

    /**
     * Requests the album content for id. On success it stores contentBean, fills the header and
     * appends the tracks. It runs once from onCreate against an empty list; a second call would
     * append duplicates.
     */
    private void initData() {
        AudioBo.audioContentList(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int code, Result result) {
                if (result.isSuccess()) {
                    // The parsed object may be null. setView() tolerates that, and the list then
                    // stays empty.
                    contentBean = (AudioContentBean) result.getObj(AudioContentBean.class);
                    setView();
                    if (contentBean != null && contentBean.getContentList() != null) {
                        datas.addAll(contentBean.getContentList());
                    }
                    lyAlbumCtrl.setVisibility(datas != null && !datas.isEmpty() ? View.VISIBLE : View.GONE);
                    mAudioAdapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Fills the album header only. The playback views are handled by the overload
     * setView(boolean).
     */
    private void setView() {
        if (contentBean == null) {
            return;
        }
        mTvAlbumTitle.setText(contentBean.getTitle());
        GeekBitmap.display(mIvAlbumCover, contentBean.getPic());
        mTvAlbumCover.setText(contentBean.getTitle());
        mTvAlbumDescribe.setText(contentBean.getIntroduction());
        // The count comes from the server's totalCount, not from the size of the loaded list.
        mTvAlbumAmount.setText("共" + String.valueOf(contentBean.getTotalCount()) + "条");
    }


    /**
     * Asks the server to toggle the favourite and, on success, flips the local flag. Only a
     * case-insensitive "y" counts as favourite, so any other value becomes "y". The detail collect
     * button is updated even when bean is not the playing track, and an open control dialog is
     * refreshed with the bean.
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
                    if (mAudioCtrlDialog != null && mAudioCtrlDialog.isShowing()) {
                        mAudioCtrlDialog.setAudioBean(bean);
                    }
                    mTvDetailCollect.setText("y".equalsIgnoreCase(bean.getIsFavorite()) ? "已收藏" : "收藏");
                    mTvDetailCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable("y".equalsIgnoreCase(bean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null);
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Toggles the introduction between three ellipsized lines and unlimited lines. Both branches
     * rotate the arrow's current bitmap by 180 degrees, so the arrow alternates with each call.
     * The arrow's drawable must be a BitmapDrawable; after the first call it is one, from
     * setImageBitmap. The height is forced to WRAP_CONTENT on every path.
     */
    private void pull() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvAlbumDescribe.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mTvAlbumDescribe.setLayoutParams(layoutParams);
        if (isPull) {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            mTvAlbumDescribe.setLayoutParams(layoutParams);
            isPull = false;
            Bitmap bitmap = ((BitmapDrawable) mIvPull.getDrawable()).getBitmap();
            matrix.setRotate(180);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            mIvPull.setImageBitmap(rotateBitmap);
            mTvAlbumDescribe.setMaxLines(3);
            mTvAlbumDescribe.setEllipsize(TextUtils.TruncateAt.END);
            mTvAlbumDescribePull.setText("展开");
        } else {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            mTvAlbumDescribe.setLayoutParams(layoutParams);
            isPull = true;
            Bitmap bitmap = ((BitmapDrawable) mIvPull.getDrawable()).getBitmap();
            matrix.setRotate(180);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            mIvPull.setImageBitmap(rotateBitmap);
            mTvAlbumDescribe.setMaxLines(Integer.MAX_VALUE);
            mTvAlbumDescribe.setEllipsize(null);
            mTvAlbumDescribePull.setText("收缩");
        }
        mTvAlbumDescribe.setLayoutParams(layoutParams);
    }

    private MediaPlayer.OnCompletionListener mMpCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Shows both play buttons as paused before any move to the next track.
            mCbBottomPlay.setChecked(true);
            mCbDetailPlay.setChecked(true);
            // Advances only when a next track exists. With 5 tracks, position 3 moves to 4, while
            // position 4 stops here without the audioNext toast.
            if (playPosition <= datas.size() - 2) {
                audioNext();
            }
        }
    };

    private MediaPlayer.OnPreparedListener mMpPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback, and only then does setView(true) read getDuration, which is valid
            // once the player is prepared.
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
            // Seeks only when the drag ends, so moving the thumb does not issue a seek on every
            // change. Progress is in milliseconds because the max is the duration.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_bottom_pull:
                    // Opens the detail panel in place of the list.
                    mLyAudioDetail.setVisibility(View.VISIBLE);
                    mLyAudioList.setVisibility(View.GONE);
                    break;
                case R.id.iv_detail_back:
                case R.id.tv_detail_audio_list:
                    // Returns to the list and shows the mini bar, even when nothing has played
                    // yet.
                    mLyAudioBottomCtrl.setVisibility(View.VISIBLE);
                    mLyAudioList.setVisibility(View.VISIBLE);
                    mLyAudioDetail.setVisibility(View.GONE);
                    break;
                case R.id.iv_detail_last:
                    audioLast();
                    break;
                case R.id.iv_detail_next:
                    audioNext();
                    break;
                case R.id.tv_album_cache:
                    // Enters selection mode; rebinding the adapter reveals the row checkboxes.
                    mLyAlbumPlay.setVisibility(View.GONE);
                    mLyAlbumDown.setVisibility(View.VISIBLE);
                    mTvAlbumDownAmount.setText("");
                    isCache = true;
                    mAudioAdapter.notifyDataSetChanged();
                    break;
                case R.id.ly_album_describe_pull:
                    pull();
                    break;
                case R.id.tv_album_play_all:
                    // Acts only when the player is not playing. A paused track therefore counts as
                    // idle, and play-all restarts at index 0 of the current, possibly reversed,
                    // order.
                    if (mediaPlayer.isPlaying() || datas == null || datas.isEmpty()) {
                        return;
                    }
                    playPosition = 0;
                    audioPlay(datas.get(playPosition));
                    break;
                case R.id.tv_album_esc:
                    mLyAlbumPlay.setVisibility(View.VISIBLE);
                    mLyAlbumDown.setVisibility(View.GONE);
                    isCache = false;
                    // The listener ignores this programmatic uncheck because the box is not
                    // pressed, so the per-item check flags are not touched here.
                    mCbAlbumCheckAll.setChecked(false);
                    mAudioAdapter.notifyDataSetChanged();
                    break;
                case R.id.iv_down:
                    // Playback is paused before the cache screen opens.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    AudioCacheActivity.actionStart(mActivity);
                    break;
                case R.id.tv_album_down:
                    if (datas != null && !datas.isEmpty()) {
                        // Without permission it returns here, and selection mode stays open.
                        if (!DownService.checkPermission(mActivity)) {
                            return;
                        }
                        boolean bool = false;
                        List<Integer> indexs = new ArrayList<>();
                        // Sends every checked track to DownService, records its index for the
                        // animation and clears its check flag. The recorded indexes are positions
                        // in datas, which anim() maps onto visible rows.
                        for (int i = 0; i < datas.size(); i++) {
                            AudioBean bean = datas.get(i);
                            if (bean.isCheck()) {
                                DownService.actionStart(mActivity, bean);
                                indexs.add(i);
                                bool = true;
                            }
                            bean.setCheck(false);
                        }
                        if (bool) {
                            anim(indexs);
                            // The Down and Esc buttons are left in this state for the next time
                            // selection mode opens, since the bar hides just below.
                            mTvAlbumDown.setVisibility(View.GONE);
                            mTvAlbumEsc.setVisibility(View.VISIBLE);
                            PrintUtil.toastMakeText("已加入下载");
                        }
                    }
                    // Selection mode ends whether or not anything was queued.
                    mLyAlbumPlay.setVisibility(View.VISIBLE);
                    mLyAlbumDown.setVisibility(View.GONE);
                    isCache = false;
                    mCbAlbumCheckAll.setChecked(false);
                    mAudioAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_album_sort:
                    if (datas == null || datas.isEmpty()) {
                        break;
                    }
                    // Reverses the shared list in place; isDataReverse tracks which order is shown
                    // for the sort icon and label. The playing track keeps its place in the new order.
                    Collections.reverse(datas);
                    if (playPosition >= 0) {
                        // Mirrors the index. With 10 tracks, position 2 becomes 7.
                        playPosition = datas.size() - 1 - playPosition;
                    }
                    isDataReverse = !isDataReverse;
                    mTvAlbumSort.setCompoundDrawablesWithIntrinsicBounds(isDataReverse ? R.mipmap.ic_sort_down : R.mipmap.ic_sort_up, 0, 0, 0);
                    mTvAlbumSort.setText(isDataReverse ? "倒叙" : "正序");
                    mAudioAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_detail_collect:
                    if (playPosition < 0 || playPosition >= datas.size()) {
                        break;
                    }
                    // Collects the playing track, the same path the control dialog uses.
                    collect(datas.get(playPosition));
                    break;
                case R.id.tv_detail_down:
                    // Without permission it returns before the toast.
                    if (!DownService.checkPermission(mActivity)) {
                        return;
                    }
                    if (playPosition >= 0 && playPosition < datas.size() && datas != null && !datas.isEmpty()) {
                        AudioBean bean = datas.get(playPosition);
                        // A track that is already cached returns without a toast. Every other path
                        // that passes the permission check shows the toast below, including when
                        // no track is selected.
                        if (bean.isCache()) {
                            return;
                        }
                        DownService.actionStart(mActivity, bean);
                    }
                    PrintUtil.toastMakeText("已加入下载");
                    break;
                case R.id.iv_album_back:
                    finish();
                    break;
                case R.id.tv_detail_share:
                    if (playPosition < 0 || playPosition >= datas.size()) {
                        break;
                    }
                    AudioBean shareBean = datas.get(playPosition);
                    // Shares the playing track's URL, title and picture, together with the album
                    // introduction.
                    ShareDialog shareDialog = new ShareDialog(mActivity, shareBean.getShareUrl(), shareBean.getTitle(), contentBean.getIntroduction(), new UMImage(mActivity, shareBean.getPic()));
                    shareDialog.show();
                    break;
                case R.id.tv_detail_ppt:
                    if (playPosition < 0 || playPosition >= datas.size()) {
                        break;
                    }
                    // Playback is paused before the PPT screen opens for the playing track.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    AudioBean pptBean = datas.get(playPosition);
                    AudioPPTActivity.actionStart(mActivity, pptBean);
                    break;
            }
        }
    };

    private AudioCtrlDialog.AudioCtrlDialogCallback mAudioCtrlDialogCallback = new AudioCtrlDialog.AudioCtrlDialogCallback() {
        @Override
        public void collect(AudioBean bean) {
            // Routes dialog collects through the activity's collect, so the server call and the
            // updates to the detail button and the dialog happen in one place.
            AudioListActivity.this.collect(bean);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user taps act. The programmatic setChecked calls in setView(boolean), the
            // completion listener and the Esc and Down handlers would otherwise toggle playback or
            // selection again.
            if (!buttonView.isPressed()) {
                return;
            }
            switch (buttonView.getId()) {
                case R.id.cb_detail_play:
                case R.id.cb_bottom_play:
                    // Either play box toggles the player, and setView(boolean) then brings both
                    // boxes in line.
                    audioChangeState();
                    break;
                case R.id.cb_album_check_all:
                    if (datas == null || datas.isEmpty()) {
                        break;
                    }
                    // Selects only tracks not yet downloaded and counts them. With 5 tracks, 2 of
                    // them cached, checking gives 3 selected and Down shown. Unchecking clears
                    // every flag, empties the label and shows Esc instead.
                    int check = 0;
                    for (AudioBean bean : datas) {
                        if (isChecked && !bean.isCache()) {
                            check++;
                            bean.setCheck(true);
                        } else {
                            bean.setCheck(false);
                        }
                    }
                    mAudioAdapter.notifyDataSetChanged();
                    mTvAlbumDownAmount.setText(isChecked ? "已选" + check + "条" : "");
                    mTvAlbumDown.setVisibility(check == 0 ? View.GONE : View.VISIBLE);
                    mTvAlbumEsc.setVisibility(check == 0 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    /**
     * Schedules progressRunnable once, 200 ms ahead; the runnable reschedules itself to keep the
     * loop going.
     */
    private synchronized void upProgress() {
        mSeekBar.postDelayed(progressRunnable, 200);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the loop alive through the early returns below while the
            // player is paused or idle.
            upProgress();
            if (!mediaPlayer.isPlaying()) return;
            mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            mTvDetailProgress.setText(TimeUtil.timeParse(mediaPlayer.getCurrentPosition()));
            mTvDetailDuration.setText(TimeUtil.timeParse(mediaPlayer.getDuration()));
            mTvBottomDuration.setText(TimeUtil.timeParse(mediaPlayer.getCurrentPosition()));
            if (playPosition == -1 || playPosition >= datas.size()) {
                return;
            }
            // AudioCache gets whole seconds: a position of 65400 ms is stored as 65.
            AudioCache.setDuration(datas.get(playPosition), mediaPlayer.getCurrentPosition() / 1000);
        }
    };

    /**
     * reset() is needed before setDataSource on a player that already holds a source. prepareAsync()
     * returns at once; playback starts in the prepared listener. On any exception the UI is left as it
     * was, while playPosition has already been set by the caller.
     */
    private synchronized void audioPlay(final AudioBean bean) {
        // The labels below are set from bean right after prepareAsync returns, while the title,
        // cover and seek max wait for the prepared listener.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(bean.getAudioURL());
            mediaPlayer.prepareAsync();
            mTvDetailCollect.setText("y".equalsIgnoreCase(bean.getIsFavorite()) ? "已收藏" : "收藏");
            mTvDetailCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable("y".equalsIgnoreCase(bean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null);
            mTvDetailDown.setText(bean.isCache() ? "已下载" : "下载");
            mTvDetailPPT.setVisibility("y".equalsIgnoreCase(bean.getIsHavePpt()) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between pause and start, then syncs the views from the player's actual state. When
     * the result is paused, setView(false) hides the mini bar.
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
     * Clears the progress views, then plays the next index. With playPosition -1 and a non-empty
     * list it plays index 0. With an empty list, -1 >= -1 holds, and only the toast shows.
     */
    private synchronized void audioNext() {
        if (playPosition >= datas.size() - 1) {
            PrintUtil.toastMakeText("已是最后一个");
            return;
        }
        mSeekBar.setProgress(0);
        mTvDetailProgress.setText("");
        mTvDetailDuration.setText("");
        playPosition++;
        audioPlay(datas.get(playPosition));
    }

    /**
     * Positions 0 and -1 both stop here with the toast, so the first track has no previous one.
     */
    private synchronized void audioLast() {
        if (playPosition <= 0) {
            PrintUtil.toastMakeText("已是第一个");
            return;
        }
        mSeekBar.setProgress(0);
        mTvDetailProgress.setText("");
        mTvDetailDuration.setText("");
        playPosition--;
        audioPlay(datas.get(playPosition));
    }

    /**
     * Checkboxes are set inverted because checked means paused. The seek bar's max becomes the
     * duration in milliseconds. Track and album details are filled only once playPosition points
     * at a track.
     */
    private void setView(boolean isPlaying) {
        mCbBottomPlay.setChecked(!isPlaying);
        mCbDetailPlay.setChecked(!isPlaying);
        mLyAudioBottomCtrl.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        mSeekBar.setMax(mediaPlayer.getDuration());
        if (playPosition != -1) {
            mTvBottomTitle.setText(datas.get(playPosition).getTitle());
            mTvDetailTitle.setText(datas.get(playPosition).getTitle());
            mTvBottomAlbumTitle.setText(contentBean == null ? "" : contentBean.getTitle());
            mTvDetailAlbumTitle.setText(contentBean == null ? "" : contentBean.getTitle());
            GeekBitmap.display(mIvDetailCover, datas.get(playPosition).getPic());
            mTvDetailCollect.setText("y".equalsIgnoreCase(datas.get(playPosition).getIsFavorite()) ? "已收藏" : "收藏");
            mTvDetailCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable("y".equalsIgnoreCase(datas.get(playPosition).getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null);
        }
    }

    /**
     * Binds each row. New click listeners are built on every bind and carry the current holder and
     * bean, so a reused row view never keeps a stale item.
     */
    private class AudioAdapter extends CommonAdapter<AudioBean> {

        public AudioAdapter(Context context, List<AudioBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, AudioBean bean) {
            holder.getView(R.id.ly_play).setOnClickListener(new ItemClickListener(holder, bean));
            holder.setText(R.id.tv_duration, "时长： " + bean.getDuration());
            holder.setText(R.id.tv_title, bean.getTitle());

            View view = holder.getView(R.id.ly_check);
            // The check area appears only in selection mode.
            view.setVisibility(isCache ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new ItemClickListener(holder, bean));

            ((CheckBox) holder.getView(R.id.checkbox)).setChecked(bean.isCheck());
            // The progress text comes from AudioCache for this bean.
            holder.setText(R.id.tv_progress, AudioCache.getPercent(bean));

            holder.getView(R.id.ly_ctrl).setOnClickListener(new ItemClickListener(holder, bean));

            // The downloaded marker shows only in selection mode, and only for cached tracks.
            holder.getView(R.id.iv_cache).setVisibility(isCache ? (bean.isCache() ? View.VISIBLE : View.GONE) : View.GONE);
        }
    }

    /**
     * Handles taps on a row's play, check and control areas, using the holder and item given at
     * bind time.
     */
    private class ItemClickListener extends AdapterItemOnClickListener<AudioBean> {

        public ItemClickListener(ViewHolder holder, AudioBean item) {
            super(holder, item);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ly_play) {
                // The position is read from the holder at tap time and becomes the index the other
                // actions use.
                playPosition = holder.getmPosition();
                audioPlay(item);
            } else if (v.getId() == R.id.ly_check) {
                // Downloaded tracks cannot be selected; the toast explains why.
                if (item.isCache()) {
                    PrintUtil.toastMakeText("文件已下载");
                    return;
                }
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                item.setCheck(!item.isCheck());
                checkBox.setChecked(item.isCheck());
                // Recounts over all of datas after each tap, so the label and buttons match the
                // flags rather than a running total. For example, with 6 tracks of which 2 are
                // cached, selectable is 4, and checking the fourth track turns check-all on.
                int checked = 0;
                int selectable = 0;

                for (AudioBean bean : datas) {
                    if (!bean.isCache()) {
                        selectable++;
                    }
                    if (bean.isCheck()) {
                        checked++;
                    }
                }
                // Check-all shows as checked only when every item not yet downloaded is checked.
                mCbAlbumCheckAll.setChecked(checked == selectable);
                mTvAlbumDownAmount.setText(checked == 0 ? "" : "已选" + checked + "条");
                mTvAlbumDown.setVisibility(checked == 0 ? View.GONE : View.VISIBLE);
                mTvAlbumEsc.setVisibility(checked == 0 ? View.VISIBLE : View.GONE);
            } else if (v.getId() == R.id.ly_ctrl) {
                // Opens the control dialog for this row's track, with the album passed as its
                // content.
                mAudioCtrlDialog.setAudioBean(item).setContentBean(contentBean).show();
            } else if (v.getId() == R.id.tv_ppt) {
                mediaPlayer.pause();
                AudioPPTActivity.actionStart(mActivity, item);
            }
        }
    }
}
