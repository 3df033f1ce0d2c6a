/*
 * One grid cell that shows a local picture, uploads it through OSSUpload and reflects the
 * progress. upload stores the catalog and path, displays the file and keeps the returned task. The
 * callback records the URL and posts every view change to the UI queue. After a failure the
 * percent label shows the retry text, and tapping it requests the same upload again. The close
 * button removes the cell from the group passed to setViewGroup and then runs the runnable from
 * setRemoveViewRun; detaching from the window cancels the task.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss_android_sdk.R;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.oss.OSSUpload;

/**
 * 图片上传控件
 */
public class UploadImageView extends RelativeLayout {
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView pctTv;
    private View closeBtn;

    private String catalog; // 图片目录
    private String imagePath; // 图片地址
    private String imageUrl; //上传成功的图片地址
    /**
     * Holds the latest request. It is replaced on each retry and cancelled on detach.
     */
    private OSSAsyncTask task;

    /**
     * Shown on the label after a failure. The click handler compares the label text against it to
     * decide whether a tap means retry.
     */
    private static final String AGAIN = "重新上传";

    public UploadImageView(Context context) {
        super(context);
        onCreateView(context);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreateView(context);

    }

    private void onCreateView(Context context){
        // Inflated with attachToRoot true, so the views found by initView are children of this
        // layout. initView must run before the listeners are attached.
        LayoutInflater.from(context).inflate(R.layout.item_image, this, true);
        initView();
        closeBtn.setOnClickListener(clickListener);
        pctTv.setOnClickListener(clickListener);
    }

    private void initView(){
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        pctTv = (TextView) findViewById(R.id.pct);
        closeBtn = findViewById(R.id.close);
    }

    /**
     * 请求图片上传
     * @param catalog 图片目录
     * @param path 图片地址
     */
    public void upload(String catalog, String path){
        this.catalog = catalog;
        this.imagePath = path;
        if(!path.contains("file://"))
            GeekBitmap.display(imageView, "file://" + path);
        else
            GeekBitmap.display(imageView, path);
        task = OSSUpload.getUpload().request(catalog, path, ossUploadCallbac);
    }

    /**
     * 获取上传成功的地址
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 是否尚未上传成功
     */
    public boolean isUpload() {
        // True while no URL has arrived, which covers in-progress, failed and never-started cells.
        return TextUtils.isEmpty(imageUrl);
    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(pctTv)) {
                // During an upload the label shows a percentage, so taps do nothing until
                // onFailure sets the retry text. Catalog and path become non-null only after
                // upload has run.
                if(AGAIN.equals(pctTv.getText())) { //重新上传
                    if (catalog != null && imagePath != null) {
                        task = OSSUpload.getUpload().request(catalog, imagePath, ossUploadCallbac);
                    }
                }
            }else if(v.equals(closeBtn)){
                if (viewGroup != null) {
                    // Removing the cell detaches it, which cancels its task through
                    // onDetachedFromWindow.
                    viewGroup.removeView(UploadImageView.this);
                    // Runs after removal, so the runnable sees the group without this cell.
                    if(removeViewRun != null) removeViewRun.run();
                } else {
                    new RuntimeException("not set ViewGroup");
                }
            }
        }
    };
    private ViewGroup viewGroup;
    public void setViewGroup(ViewGroup viewGroup){
        this.viewGroup = viewGroup;
    }

    private OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onSuccess(String url) {
            // Stored before posting, so isUpload turns false at once instead of waiting for the UI
            // update.
            imageUrl = url;
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(GONE);
                    pctTv.setVisibility(GONE);
                }
            });
        }

        @Override
        public void onProgress(long progress, long max, final int pct) {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    // pct is the percentage passed in by OSSUpload; the label shows it as, for
                    // example, "42%".
                    progressBar.setProgress(pct);
                    pctTv.setText(pct + "%");
                }
            });
        }

        @Override
        public void onFailure() {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    PrintUtil.toastMakeText("上传失败");
                    // Resetting the bar and setting the retry text is what enables the
                    // tap-to-retry path in the click handler.
                    progressBar.setProgress(0);
                    pctTv.setText(AGAIN);
                }
            });
        }
    };

    private void cancel(){
        if(task != null)
            task.cancel();
    }

    @Override
    protected void onDetachedFromWindow() { //界面销毁时,上传取消
        // The pending task is cancelled before the superclass finishes detaching.
        cancel();
        super.onDetachedFromWindow();
    }

    private Runnable removeViewRun;
    public void setRemoveViewRun(Runnable removeViewRun) {
        this.removeViewRun = removeViewRun;
    }
}
