/*
 * Bottom sheet of actions for one audio item: mark as favorite, download, share and close. The
 * caller fills it through the chained setters and a callback, and audioBean and contentBean may
 * arrive before or after the views exist. For that reason the favorite and download labels are
 * recomputed in onCreate, in show and in setAudioBean. Favorite handling is left to the callback,
 * download goes to DownService, and share opens a ShareDialog built from both beans.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.PrintUtil;
import com.alritia.R;
import com.alritia.entity.AudioBean;
import com.alritia.entity.AudioContentBean;
import com.alritia.service.DownService;
import com.umeng.socialize.media.UMImage;

public class AudioCtrlDialog extends GeekDialog {

    /**
     * Read each time the labels are drawn or a button is clicked; null is allowed and makes the
     * labels show the not-favorited, not-downloaded state.
     */
    private AudioBean audioBean;
    private AudioContentBean contentBean;
    private AudioCtrlDialogCallback callback;

    public AudioCtrlDialog(GeekActivity activity) {
        super(activity);
    }

    /**
     * These stay null until onCreate runs, which is why show and setAudioBean check them before
     * refreshing.
     */
    private TextView tvCollect;
    private TextView tvDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_audio_ctrl, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.BOTTOM);
        setAnimations(R.style.DialogAnimBottom);

        tvCollect = (TextView) findViewById(R.id.tv_collect);
        tvDown = (TextView) findViewById(R.id.tv_down);

        // getIsFavorite is compared to "y" ignoring case, so "Y" also counts as favorited; a null
        // bean gets the plain label and the collect_big_f icon.
        tvCollect.setText(audioBean != null && "y".equalsIgnoreCase(audioBean.getIsFavorite()) ? "已收藏" : "收藏");
        tvCollect.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(audioBean != null && "y".equalsIgnoreCase(audioBean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null, null);

        tvDown.setText(audioBean != null && audioBean.isCache() ? "已下载" : "下载");
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download needs both a bean and a passing permission check; if either fails, the
                // dialog stays open and nothing is queued.
                if (audioBean == null) return;
                if (!DownService.checkPermission(mActivity))return;
                DownService.actionStart(mActivity, audioBean);
                PrintUtil.toastMakeText("已加入下载");
                dismiss();
            }
        });

        tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean is passed as is, even when null, and the dialog is not dismissed, so
                // the callback decides what happens next.
                if (callback != null) {
                    callback.collect(audioBean);
                }
            }
        });

        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text uses the title, link and picture from audioBean and the
                // introduction from contentBean, so both must be set.
                if (audioBean == null || contentBean == null) return;
                ShareDialog dialog = new ShareDialog(mActivity
                        , audioBean.getShareUrl()
                        , audioBean.getTitle()
                        , contentBean.getIntroduction()
                        , new UMImage(mActivity, audioBean.getPic()));
                dialog.show();
            }
        });

        findViewById(R.id.tv_esc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The refresh comes after super.show, so on first display onCreate has already made the
        // views; later shows rebuild the labels because favorite or cache state may have changed
        // while the dialog was closed.
        if (tvCollect != null) {
            tvCollect.setText(audioBean != null && "y".equalsIgnoreCase(audioBean.getIsFavorite()) ? "已收藏" : "收藏");
            tvCollect.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(audioBean != null && "y".equalsIgnoreCase(audioBean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null, null);
        }

        if (tvDown != null) {
            tvDown.setText(audioBean != null && audioBean.isCache() ? "已下载" : "下载");
        }
    }

    public AudioCtrlDialog setCallback(AudioCtrlDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public AudioCtrlDialog setAudioBean(AudioBean audioBean) {
        this.audioBean = audioBean;
        // Only the collect label is refreshed here; the download label catches up on the next
        // show.
        if (tvCollect != null) {
            tvCollect.setText(audioBean != null && "y".equalsIgnoreCase(audioBean.getIsFavorite()) ? "已收藏" : "收藏");
            tvCollect.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(audioBean != null && "y".equalsIgnoreCase(audioBean.getIsFavorite()) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f), null, null, null);
        }
        return this;
    }

    public AudioCtrlDialog setContentBean(AudioContentBean contentBean) {
        this.contentBean = contentBean;
        return this;
    }

    public interface AudioCtrlDialogCallback {
        void collect(AudioBean bean);
    }
}
