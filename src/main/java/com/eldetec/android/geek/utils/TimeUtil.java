/*
 * Formats a date by a pattern, and turns a millisecond duration into minutes:seconds text.
 */
package com.eldetec.android.geek.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 按格式输出日期
     */
    public static String parseString(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 毫秒时长转为 mm:ss
     */
    public static String timeParse(long duration) {
        // Integer division drops leftover milliseconds: 125999 ms gives 125 s, shown as 02:05.
        // Minutes are not capped at 59.
        long seconds = duration / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
