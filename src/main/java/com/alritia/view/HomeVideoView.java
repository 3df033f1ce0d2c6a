/*
 * A JZVideoPlayerStandard that changes only its layout: getLayoutId returns R.layout.item_video,
 * so the player builds its UI from that layout.
 */
package com.alritia.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

import com.alritia.R;

public class HomeVideoView extends JZVideoPlayerStandard {

    public HomeVideoView(Context context) {
        super(context);
    }

    public HomeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video;
    }

}
