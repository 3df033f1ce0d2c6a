package com.alritia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌套在ScrollView中的ScrollView，触摸期间禁止父ScrollView拦截事件
 */
public class InnerScrollView extends ScrollView {

    private ScrollView parentScrollView;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * From DOWN until UP or CANCEL, the parent may not intercept, so drags scroll this view
     * instead of the outer ScrollView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://禁止父view拦截事件
                setParentScrollAble(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP://恢复父view拦截事件
                setParentScrollAble(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置父控件是否可以拦截事件
     *
     * @param flag true 允许父控件拦截，false 禁止
     */
    private void setParentScrollAble(boolean flag) {
        // Touches before setParentScrollView leave the parent as it is.
        if (parentScrollView != null) {
            parentScrollView.requestDisallowInterceptTouchEvent(!flag);
        }
    }

    /**
     * 设置父控件
     *
     * @param parentScrollView 外层ScrollView
     */
    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }
}
