/*
 * Keeps one background color for the next danmaku text, chosen by setType from the danmaku type;
 * the choice stays until the next call, so it must be set before each item.
 */
package com.alritia;

import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * 直播弹幕的缓存绘制器：setType 按弹幕类型选出下一条弹幕文字后面的背景色
 * （0 进入直播间、1 打赏、2 发言）。弹幕库的替身不绘制，这里只选色。
 */
public class BackgroundCacheStuffer extends BaseCacheStuffer {

    private static final int TYPE_COMEIN = 0;
    private static final int TYPE_REWARD = 1;
    private static final int TYPE_SPEAK = 2;

    //进入：半透明绿
    private static final int COLOR_COMEIN = 0x8032B16C;
    //打赏：半透明橙
    private static final int COLOR_REWARD = 0x80F5A623;
    //发言：半透明黑
    private static final int COLOR_SPEAK = 0x80000000;

    /**
     * Starts as the speak color, so an item handled before any setType call gets the dark
     * background.
     */
    private int backgroundColor = COLOR_SPEAK;

    public void setType(int type) {
        switch (type) {
            case TYPE_COMEIN:
                backgroundColor = COLOR_COMEIN;
                break;
            case TYPE_REWARD:
                backgroundColor = COLOR_REWARD;
                break;
            // Any type other than 0 or 1, such as 2 or an unknown 7, falls back to the speak
            // color.
            default:
                backgroundColor = COLOR_SPEAK;
                break;
        }
    }

    /**
     * 下一条弹幕的背景色（ARGB）
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }
}
