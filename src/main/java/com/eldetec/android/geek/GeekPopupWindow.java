/*
 * Base popup. setContentView inflates a layout and sets its width, height and focus. It also makes
 * outside touches reach the popup, gives it a transparent background and injects annotated fields.
 * findViewById searches the popup's content view.
 */
package com.eldetec.android.geek;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.eldetec.android.geek.view.InjectedView;

/**
 * 框架的 PopupWindow 基类：setContentView 后注入 @FindViewById 字段
 */
public class GeekPopupWindow extends PopupWindow {

    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    public GeekPopupWindow(GeekActivity activity) {
        super(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * 设置布局、宽高及是否获取焦点
     */
    public void setContentView(int layoutResID, int width, int height, boolean focusable) {
        View view = mInflater.inflate(layoutResID, null);
        // Content is set before the sizes and before injection, which reads fields from this same
        // view.
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        setOutsideTouchable(true);
        // The transparent drawable leaves the layout's own background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        InjectedView.init(this, view);
    }

    public View findViewById(int id) {
        // Requires setContentView first; before that getContentView() is null.
        return getContentView().findViewById(id);
    }
}
