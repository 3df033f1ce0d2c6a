package com.alritia.view.viewpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图的 PagerAdapter：多于一页时页数为 views.size() * LOOP，第 position 页显示
 * views.get(position % views.size())，从中间开始就可以一直向前或向后滑
 */
public class SimpleCirclePageAdapter extends PagerAdapter {

    /**
     * Kept even and small: ViewPager scrolls by position * width in int pixels.
     */
    static final int LOOP = 200;

    private List<View> views;

    public SimpleCirclePageAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * 实际的图片页数
     */
    public int getRealCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount > 1 ? realCount * LOOP : realCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * One view serves every position that maps to it, so it is moved from wherever it is.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % getRealCount());
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Nothing is removed: the view may already show another position that maps to it, and
     * instantiateItem moves it when it is needed again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
