/*
 * A ViewPager whose touch interception falls back to not intercepting when the base class throws
 * IllegalArgumentException.
 */
package com.eldetec.android.photoview.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：PhotoView 双指缩放时 ViewPager 拦截触摸可能抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉并不拦截
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child view, so its gesture goes on and
            // the exception does not reach the app.
            return false;
        }
    }
}
