/*
 * Turns a millisecond duration into a clock string with two-digit minutes and seconds; the hours
 * part appears only when nonzero. For example, 65000 gives "01:05" and 3725000 gives "01:02:05".
 */
package com.alritia.utils;

/**
 * description:时间格式化
 */
public class Formatter {

    public static String formatTime(int millis){
        // Integer division drops leftover milliseconds, so 1999 counts as one second.
        int totalSeconds = millis/1000;
        int seconds = totalSeconds%60;
        int minutes = (totalSeconds/60)%60;
        int hours = totalSeconds/3600;

        String time = "";
        if(hours > 9){
            time = time+hours+":";
        }else if (hours > 0){
            time = time+"0"+hours+":";
        }

        if(minutes > 9){
            time = time+minutes+":";
        }else if (minutes >0){
            time = time+"0"+minutes+":";
        }else {
            time = time+"00"+":";
        }

        if(seconds > 9){
            time = time+seconds;
        }else if (seconds >0){
            time = time+"0"+seconds;
        }else {
            time = time+"00";
        }

        return time;
    }
}
