/*
 * Listens for the outcome of a social share and tells the user once a share succeeds. The
 * three-argument constructor fixes the activity, a content type and an item id. For video and
 * article types, onResult reports the share to the server through VideoBo or ClockInBo, then shows
 * either a reward dialog or a success toast. Start, error and cancel events are ignored.
 */
package com.alritia.umeng;

import android.text.TextUtils;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.alritia.bo.ClockInBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.VideoBo;
import com.alritia.dialog.ShareSucceedDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * description:友盟分享监听
 */
public class MyUMShareListener implements UMShareListener {

    /**
     * These are the content types onResult switches on: NULL_TYPE only toasts, while VIDEO_TYPE
     * and ARTICLE_TYPE also report the share for the item in id.
     */
    public static final int NULL_TYPE = 0;
    public static final int VIDEO_TYPE = 1;
    public static final int ARTICLE_TYPE = 2;
    private GeekActivity mActivity;
    private int type;
    private String id;

    /**
     * Leaves mActivity null, so onResult gives no feedback for shares that use this listener.
     */
    public MyUMShareListener(){ }

    public MyUMShareListener(GeekActivity activity, int type, String id){
        this.mActivity = activity;
        this.type = type;
        this.id = id;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(final SHARE_MEDIA share_media) {
        // With no activity, no feedback is shown at all. A type outside the three constants also
        // falls through the switch silently.
        if(mActivity != null){
            switch (type){
                case NULL_TYPE:
                    PrintUtil.toastMakeText("分享成功");
                    break;

                case VIDEO_TYPE:
                    VideoBo.shareVideo(id, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int expandCode, Result result) {
                            // The reward count comes back as the result data: a value such as 3 is
                            // put into the congratulation dialog. An empty value or a failed
                            // result is still treated as a successful share and only toasts.
                            if(result.isSuccess()){
                                String count = result.getData();
                                if(!TextUtils.isEmpty(count)){
                                    new ShareSucceedDialog(mActivity, "恭喜你获得"+count+"个小笼包，好运天天有，分享得更多呦~").show();
                                }else{
                                    PrintUtil.toastMakeText("分享成功");
                                }
                            }else{
                                PrintUtil.toastMakeText("分享成功");
                            }
                        }
                    });
                    break;

                case ARTICLE_TYPE:
                    // Handled the same way as the video case, except the share is recorded as an
                    // article share.
                    ClockInBo.shareArticle(id, new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int expandCode, Result result) {
                            if(result.isSuccess()){
                                String count = result.getData();
                                if(!TextUtils.isEmpty(count)){
                                    new ShareSucceedDialog(mActivity, "恭喜你获得"+count+"个小笼包，好运天天有，分享得更多呦~").show();
                                }else{
                                    PrintUtil.toastMakeText("分享成功");
                                }
                            }else{
                                PrintUtil.toastMakeText("分享成功");
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
