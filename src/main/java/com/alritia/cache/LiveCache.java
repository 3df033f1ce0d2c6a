/*
 * Passes live data between screens through one static field that exists only in memory and is lost
 * with the process.
 */
package com.alritia.cache;

import com.alritia.entity.LiveData;

/**
 * 在界面之间传递的直播数据
 */
public class LiveCache {

    private static LiveData live;

    public static LiveData getLive() {
        return live;
    }

    public static void putLive(LiveData live) {
        LiveCache.live = live;
    }
}
