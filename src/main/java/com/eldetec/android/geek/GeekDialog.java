/*
 * Base dialog with no title bar and a transparent window background, so the layout draws its own
 * frame. setContentView inflates the layout itself and injects annotated fields from it. The other
 * methods set the window's size, gravity and animations.
 */
package com.eldetec.android.geek;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.eldetec.android.geek.view.InjectedView;

/**
 * 框架的 Dialog 基类：无标题、透明背景，setContentView 后注入 @FindViewById 字段
 */
public class GeekDialog extends Dialog {

    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    public GeekDialog(GeekActivity activity) {
        super(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        // Window features must be requested before any content is set, so this is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's root size attributes are not applied; setLayout
        // below sets the window size instead.
        View view = mInflater.inflate(layoutResID, null);
        super.setContentView(view);
        // Fields are looked up in the inflated view, which is this dialog's whole content.
        InjectedView.init(this, view);
    }

    /**
     * 设置布局及窗口宽高（LayoutParams 常量或像素）
     */
    public void setContentView(int layoutResID, int width, int height) {
        setContentView(layoutResID);
        // Applied after the content is set.
        getWindow().setLayout(width, height);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * 设置窗口进出动画
     */
    public void setAnimations(int styleRes) {
        getWindow().setWindowAnimations(styleRes);
    }
}
