/*
 * Shows a bottom share sheet with four targets, each sharing one web link built from the stored
 * url, title, description and thumbnail through the Umeng ShareAction API. onCreate wires all four
 * target layouts to a single listener. That listener dismisses the sheet, builds a UMWeb for the
 * tapped target and sends it with a MyUMShareListener callback that gets the activity, type and
 * id. Apart from type 2 replacing the description text, type and id are only passed on to that
 * callback.
 */
package com.alritia.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.umeng.MyUMShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends GeekDialog {

    @FindViewById(id = R.id.qqLayout)
    private LinearLayout qqLL;
    @FindViewById(id = R.id.wxLayout)
    private LinearLayout wxLL;
    @FindViewById(id = R.id.pyqLayout)
    private LinearLayout pyqLL;
    @FindViewById(id = R.id.wbLayout)
    private LinearLayout wbLL;

    private String url;
    private String title;
    private String description;
    private UMImage thumb;
    /**
     * Stays 0 unless a constructor sets it; the value 2 switches the description to a fixed text
     * for every target except Weibo.
     */
    private int type = 0;
    /**
     * Kept as text; the int constructor converts its argument with String.valueOf, so 42 becomes
     * "42".
     */
    private String id;

    /**
     * Leaves type at 0 and id null, and both are still handed to each share callback.
     */
    public ShareDialog(GeekActivity activity, String url, String title, String description, UMImage thumb) {
        super(activity);
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public ShareDialog(GeekActivity activity, String url, String title, String description, UMImage thumb,int type,int id) {
        super(activity);
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        this.type = type;
        this.id = String.valueOf(id);
    }
    public ShareDialog(GeekActivity activity, String url, String title, String description, UMImage thumb,int type,String id) {
        super(activity);
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        this.type = type;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share, MATCH_PARENT, WRAP_CONTENT);

        setGravity(Gravity.BOTTOM);

        // 分享
        wxLL.setOnClickListener(listener);
        pyqLL.setOnClickListener(listener);
        wbLL.setOnClickListener(listener);
        qqLL.setOnClickListener(listener);
    }

    /**
     * Declared after onCreate but initialised along with the instance, so it already exists when
     * onCreate reads it.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Overwrites the field itself, so once type is 2 the caller's description is replaced
            // for every later tap as well.
            description = type == 2 ? "每天学一点宋瓷" : description;
            // Dismissed before the switch, so the sheet closes whichever view was tapped,
            // including an id that matches no case.
            dismiss();
            switch (v.getId()){
                case R.id.wxLayout:
                    UMWeb webWX = new UMWeb(url,title,description,thumb);
                    // The WeChat and WeChat Moments cases build the same media and differ only in
                    // the platform constant.
                    new ShareAction(mActivity).withMedia(webWX).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(new MyUMShareListener(mActivity,type,id)).share();
                    break;
                case R.id.pyqLayout:
                    UMWeb webPYQ = new UMWeb(url,title,description,thumb);
                    new ShareAction(mActivity).withMedia(webPYQ).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(new MyUMShareListener(mActivity,type,id)).share();
                break;
                case R.id.wbLayout:
                    // Weibo gets the url in the description slot instead of description, so the
                    // type 2 text never reaches it.
                    UMWeb webWB = new UMWeb(url,title,url,thumb);
                    new ShareAction(mActivity).withMedia(webWB).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(new MyUMShareListener(mActivity,type,id)).share();
                    break;
                case R.id.qqLayout:
                    UMWeb webQQ = new UMWeb(url,title,description,thumb);
                    new ShareAction(mActivity).withMedia(webQQ).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(new MyUMShareListener(mActivity,type,id)).share();
                    break;
                default:break;
            }
        }
    };

}
