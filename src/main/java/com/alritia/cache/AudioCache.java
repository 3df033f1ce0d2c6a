/*
 * Keeps per-audio values in Storage under prefixed keys. audio_down_ plus the key holds the
 * downloaded file path, and audio_played_ plus the audio's key holds the seconds played, from
 * which getPercent builds a progress label.
 */
package com.alritia.cache;

import android.text.TextUtils;

import com.alritia.entity.AudioBean;
import com.eldetec.android.geek.GeekApplication;

/**
 * 音频的下载记录（key -> 本地文件路径）与播放进度，保存在本地存储中
 */
public class AudioCache {

    private static final String DOWN = "audio_down_";
    private static final String PLAYED = "audio_played_";

    public static String getDownInfo(String key) {
        return Storage.getStringValue(GeekApplication.getContext(), DOWN + key);
    }

    public static void setDownInfo(String key, String filePath) {
        Storage.setStringValue(GeekApplication.getContext(), DOWN + key, filePath);
    }

    /**
     * 删除下载记录，返回是否有过记录
     */
    public static boolean removeDownInfo(String key) {
        boolean had = !TextUtils.isEmpty(getDownInfo(key));
        // Writing null removes the entry; the return value reflects what was read just before.
        Storage.setStringValue(GeekApplication.getContext(), DOWN + key, null);
        return had;
    }

    /**
     * 记录已播放到的秒数
     */
    public static void setDuration(AudioBean bean, int seconds) {
        Storage.setStringValue(GeekApplication.getContext(), PLAYED + bean.getKey(), String.valueOf(seconds));
    }

    /**
     * 已播放的百分比，未播放过时为空
     */
    public static String getPercent(AudioBean bean) {
        String played = Storage.getStringValue(GeekApplication.getContext(), PLAYED + bean.getKey());
        if (TextUtils.isEmpty(played) || TextUtils.isEmpty(bean.getDuration())) return "";
        int total = Integer.parseInt(bean.getDuration());
        // Example: 30 seconds played of a 120-second duration gives 30*100/120 = 25, so the label
        // is 已播放25%; values past the duration cap at 100, and a duration of 0 or less gives 0.
        int percent = total <= 0 ? 0 : Math.min(100, Integer.parseInt(played) * 100 / total);
        return "已播放" + percent + "%";
    }
}
