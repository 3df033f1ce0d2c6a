/*
 * A single picture view that shows an existing or default image and can upload a new local one,
 * with a percentage label as its only progress display. setImageData displays a path or
 * placeholder and can set the corner radius that upload reuses. upload shows the local file,
 * starts the OSS request and keeps its task. The callback stores the URL and posts label changes
 * to the UI queue; on success it passes the URL to the callback set with setUploadCallBack.
 * Detaching from the window cancels the task.
 */
package com.eldetec.android.oss.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss_android_sdk.R;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.oss.OSSUpload;

/**
 * 上传 头像
 */
public class UploadSingleView extends RelativeLayout {
    private ImageView imageView;
    private TextView pctTv;
    private String imagePath;
    private String imageUrl; //上传成功的图片地址
    private OSSAsyncTask task;
    /**
     * Set only by the two-argument setImageData. It is applied both there and to the local preview
     * in upload.
     */
    private int cornerRadiusPixels = 0;
    private UploadCallBack uploadCallBack;

    public UploadSingleView(Context context) {
        super(context);
        onCreateView(context);
    }

    public UploadSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public UploadSingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_head, this, true);
        initView();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.image);
        pctTv = (TextView) findViewById(R.id.pct);
    }

    /**
     * 设置图像和圆角
     *
     * @param cornerRadiusPixels 圆角半径的像素（方形图片可以使用imageHeight/2来获得一个圆）
     * @param imagePath          图片地址,为空时加载默认图像
     */
    public void setImageData(int cornerRadiusPixels, String imagePath) {
        if (TextUtils.isEmpty(imagePath))
            imagePath = "drawable://" + R.drawable.ic_pic_loding;
        this.imagePath = imagePath;
        this.cornerRadiusPixels = cornerRadiusPixels;
        GeekBitmap.display(imageView, cornerRadiusPixels, imagePath);
    }

    /**
     * 加载图像(不设置圆角),为空时加载默认图像
     *
     * @param imagePath 图片地址
     */
    public void setImageData(String imagePath) {
        if (TextUtils.isEmpty(imagePath))
            imagePath = "drawable://" + R.drawable.ic_pic_loding;
        this.imagePath = imagePath;
        GeekBitmap.display(imageView, imagePath);
    }

    /**
     * 请求图片上传
     *
     * @param catalog 图片目录
     * @param path    图片地址
     */
    public void upload(String catalog, String path) {
        if (!path.contains("file://"))
            GeekBitmap.display(imageView, cornerRadiusPixels, "file://" + path);
        else
            GeekBitmap.display(imageView, cornerRadiusPixels, path);
        // The task field is what isEmptyPic and isUpload test, and what cancel stops.
        task = OSSUpload.getUpload().request(catalog, path, ossUploadCallbac);
    }

    /**
     * 获取上传成功的地址
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        // Returns the path from setImageData, which may be the placeholder URI. upload does not
        // change it, so the result is null if only upload was called.
        return imagePath;
    }

    public boolean isEmptyPic() {
        // True until upload runs, whatever setImageData displayed.
        return task==null;
    }

    /**
     * 是否已开始上传但尚未成功
     */
    public boolean isUpload() {
        // True once an upload has started and no URL has come back, so it stays true after a
        // failure.
        return TextUtils.isEmpty(imageUrl)&&task!=null;
    }


    private OSSUpload.OnOSSUploadCallbac ossUploadCallbac = new OSSUpload.OnOSSUploadCallbac() {
        @Override
        public void onSuccess(String url) {
            // Assigned before posting, so getImageUrl and isUpload reflect success at once.
            imageUrl = url;
            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    pctTv.setVisibility(GONE);
                    // Runs on the UI thread after the label is hidden.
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
                    pctTv.setText(pct + "%");
                }
            });
        }

        @Override
        public void onFailure() {

            pctTv.post(new Runnable() {
                @Override
                public void run() {
                    // Only a toast is shown. The label keeps its last percentage and nothing
                    // retries automatically.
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
        // The task is cancelled before the superclass detach runs.
        cancel();
        super.onDetachedFromWindow();
    }

    public ImageView getImgView(){
        return imageView;
    }

    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }

    public interface UploadCallBack {
        void onSuccess(String url);
    }
}
