/*
 * A ViewPager for SimpleCirclePageAdapter. setAdapter starts in the middle of the looped pages.
 * After startAutoScroll, a posted task moves one page forward every INTERVAL ms and reposts
 * itself. A touch down cancels the task; lifting or cancelling the touch reschedules it. Leaving
 * the window cancels it, and attaching again reschedules it if auto scrolling was started.
 */
package com.alritia.view.viewpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 无限轮播的 ViewPager：配合 SimpleCirclePageAdapter 使用，startAutoScroll 后每隔几秒翻到下一页，
 * 手指按住时暂停
 */
public class CircleViewPager extends ViewPager {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 3000;

    /**
     * Set by startAutoScroll and never cleared here; it decides whether touch-up and attach
     * reschedule the task.
     */
    private boolean autoScroll;

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter instanceof SimpleCirclePageAdapter && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Example with 3 pictures: count 600, so next 600 becomes 300 + 600 % 3 = 300,
                // which shows the same picture as position 600 would.
                if (next >= adapter.getCount()) {
                    // At the very end: jump without animation to the same page in the middle.
                    setCurrentItem(adapter.getCount() / 2 + next % ((SimpleCirclePageAdapter) adapter).getRealCount(), false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            // Reposted outside the if, so the timer keeps running even while the adapter has one
            // page or is of another type.
            postDelayed(this, INTERVAL);
        }
    };

    public CircleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts in the middle on the first picture, so there are pages on both sides.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof SimpleCirclePageAdapter && adapter.getCount() > 1) {
            // Example: 3 pictures give 600 pages, so the pager starts at 300, and 300 % 3 = 0 is
            // the first picture.
            setCurrentItem(adapter.getCount() / 2, false);
        }
    }

    /**
     * 开始自动轮播（重复调用只保留一个计时）
     */
    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps a single pending task however often this is called.
        removeCallbacks(autoScrollTask);
        postDelayed(autoScrollTask, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing turns pages while a finger is down; the timer restarts from a full
                // INTERVAL on release.
                removeCallbacks(autoScrollTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoScroll) {
                    removeCallbacks(autoScrollTask);
                    postDelayed(autoScrollTask, INTERVAL);
                }
                break;
        }
        // The touch still reaches the pager so the user can swipe.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No task stays queued while the view is off screen.
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }
}
