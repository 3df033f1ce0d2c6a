/*
 * A single picture view with a progress bar that shows an existing or default image and can upload
 * a new local one. setImageData displays a path or a bundled placeholder and may set the corner
 * radius that later upload calls reuse. upload shows the local file, starts the OSS request and
 * keeps the task. The callbacks store the URL and post view changes to the UI queue; on success
 * they pass the URL to the callback set with setUploadCallBack. Detaching from the window cancels
 * the task.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss_android_sdk.R;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.oss.OSSUpload;

public class UploadSingleBarView extends RelativeLayout {
    private ImageView imageView;
    private TextView pctTv;
    private ProgressBar progressBar;
    private String imagePath;
    private String imageUrl; //上传成功的图片地址
    private OSSAsyncTask task;
    /**
     * Zero means square corners. Only the two-argument setImageData changes it, and upload uses
     * whatever value it holds.
     */
    private int cornerRadiusPixels = 0;
    /**
     * Typed as UploadSingleView.UploadCallBack, not as the UploadCallBack interface nested in this
     * class.
     */
    private UploadSingleView.UploadCallBack uploadCallBack;

    public UploadSingleBarView(Context context) {
        super(context);
        onCreateView(context);
    }

    public UploadSingleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public UploadSingleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_head_bar, this, true);
        initView();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.image);
        pctTv = (TextView) findViewById(R.id.pct);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * 设置图像和圆角
     * @param cornerRadiusPixels 圆角半径的像素（方形图片可以使用imageHeight/2来获得一个圆）
     * @param imagePath 图片地址,为空时加载默认图像
     */
    public void setImageData(int cornerRadiusPixels, String imagePath) {
        if(TextUtils.isEmpty(imagePath) )
            imagePath =  "drawable://" + R.drawable.ic_pic_loding;
        this.imagePath = imagePath;
        this.cornerRadiusPixels = cornerRadiusPixels;
        // The radius is kept so a later upload shows the local file with the same corners. Call
        // this overload before upload for that to apply.
        GeekBitmap.display(imageView, cornerRadiusPixels, imagePath);
    }

    /**
     * 加载图像(不设置圆角),为空时加载默认图像
     * @param imagePath 图片地址
     */
    public void setImageData(String imagePath){
        if(TextUtils.isEmpty(imagePath) )
            imagePath =  "drawable://" + R.drawable.ic_pic_loding;
        this.imagePath = imagePath;
        // Leaves cornerRadiusPixels unchanged.
        GeekBitmap.display(imageView, imagePath);
    }

    /**
     * 请求图片上传
     *
     * @param catalog 图片目录
     * @param path 图片地址
     */
    public void upload(String catalog, String path) {
        if (!path.contains("file://"))
            GeekBitmap.display(imageView, cornerRadiusPixels, "file://" + path);
        else
            GeekBitmap.display(imageView, cornerRadiusPixels, path);
        task = OSSUpload.getUpload().request(catalog, path, ossUploadCallbac);
    }

    /**
     * 获取上传成功的地址
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isEmptyPic() {
        // True until upload is called. setImageData alone never sets the task, so a shown
        // placeholder or remote image still counts as empty.
        return task==null;
    }

    /**
     * 是否已开始上传但尚未成功
     */
    public boolean isUpload() {
        // True from the start of an upload until success, including after a failure.
        return TextUtils.isEmpty(imageUrl)&&task!=null;
    }

    private OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onSuccess(String url) {
            imageUrl = url;
            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(GONE);
                    pctTv.setVisibility(GONE);
                    // Called on the UI thread, after the bar and label are hidden.
                    if(uploadCallBack != null)
                        uploadCallBack.onSuccess(imageUrl);
                }
            });
        }

        @Override
        public void onProgress(long progress, long max, final int pct) {
            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    // Visibility is restored on each update, so a new upload after a failure shows
                    // the bar again.
                    pctTv.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(pct);
                    pctTv.setText(pct + "%");
                }
            });
        }

        @Override
        public void onFailure() {
            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    // Hides the bar but leaves the label on its last percentage. Retrying means
                    // calling upload again.
                    progressBar.setVisibility(GONE);
                    PrintUtil.toastMakeText("图片上传失败,请重新上传");
                }
            });
        }
    };

    public void cancel() {
        if (task != null)
            task.cancel();
    }

    @Override
    protected void onDetachedFromWindow() { //界面销毁时,上传取消
        // cancel is also public, so a caller can stop an upload while the view stays attached.
        cancel();
        super.onDetachedFromWindow();
    }

    public ImageView getImgView(){
        return imageView;
    }

    public void setUploadCallBack(UploadSingleView.UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }

    public interface UploadCallBack {
        void onSuccess(String url);
    }
}
