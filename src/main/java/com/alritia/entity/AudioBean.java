/*
 * Describes one audio item and decides whether it plays from a local copy or from its remote
 * address. getKey hashes audioFile plus id through MD5Util.hashKey; getAudioURL, isCache and
 * delCache each look that key up in AudioCache and treat the stored string as a file path. Some
 * setters return this so calls can be chained, others return void.
 */
package com.alritia.entity;

import android.text.TextUtils;

import com.eldetec.android.geek.utils.MD5Util;
import com.alritia.cache.AudioCache;

import java.io.File;
import java.io.Serializable;

public class AudioBean implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances stay readable after compatible edits to
     * the class.
     */
    private static final long serialVersionUID = 5375526259237098882L;

    /**
     * duration : 276
     * id : 2
     * isFavorite : 0
     * title : 说庄-第二季-第十六集
     */

    private String audioFile;
    private String duration;
    private long id;
    /**
     * Kept as text; the sample above shows 0, so callers compare strings rather than numbers.
     */
    private String isFavorite;
    private String pic;
    private String title;

    private String isHavePpt;

    public boolean isCheck() {
        return isCheck;
    }

    public AudioBean setCheck(boolean check) {
        isCheck = check;
        return this;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public AudioBean setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    public String getIsHavePpt() {
        return isHavePpt;
    }

    public AudioBean setIsHavePpt(String isHavePpt) {
        this.isHavePpt = isHavePpt;
        return this;
    }

    private String shareUrl;
    /**
     * Defaults to false; isCheck/setCheck and getIsCheck/setIsCheck read and write this same
     * field.
     */
    private boolean isCheck = false;
    /**
     * Starts at 99999 for objects built with the no-argument constructor; the full constructor
     * overwrites it.
     */
    private int sort = 99999;

    public AudioBean() {
    }

    public AudioBean(String audioFile, String duration, long id, String isFavorite, String pic, String title, String isHavePpt, boolean isCheck, String shareUrl, int sort) {
        this.audioFile = audioFile;
        this.duration = duration;
        this.id = id;
        this.isFavorite = isFavorite;
        this.pic = pic;
        this.title = title;
        this.isHavePpt = isHavePpt;
        this.isCheck = isCheck;
        this.shareUrl = shareUrl;
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }

    public AudioBean setSort(int sort) {
        this.sort = sort;
        return this;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public AudioBean setId(long id) {
        this.id = id;
        return this;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // 自定义
    public String getKey() {
        // The hash input is audioFile followed by the decimal id, e.g. "a.mp3" and 2 give
        // "a.mp32"; a null audioFile becomes the text "null", and changing either field changes
        // the key, so earlier cache entries are no longer found.
        return MD5Util.hashKey(audioFile + id);
    }

    public String getAudioURL() {
        String key = getKey();
        String downInfo = AudioCache.getDownInfo(key);

        // TextUtils.isEmpty treats null and "" alike, so a missing cache entry falls back to the
        // remote audioFile.
        if (TextUtils.isEmpty(downInfo)) {
            return audioFile;
        } else {
            // A recorded path whose file is gone falls through to the remote address.
            if (new File(downInfo).exists()) return downInfo;
        }

        return audioFile;
    }

    /**
     * True only when a non-empty path is recorded and that file exists, the same case in which
     * getAudioURL returns a local path.
     */
    public boolean isCache() {
        String key = getKey();
        String downInfo = AudioCache.getDownInfo(key);
        if (TextUtils.isEmpty(downInfo)) {
            return false;
        } else {
            if (new File(downInfo).exists()) return true;
        }
        return false;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        isCheck = check;
    }

    public boolean delCache() {
        String key = getKey();
        String downInfo = AudioCache.getDownInfo(key);
        if (!TextUtils.isEmpty(downInfo)) {
            File file = new File(downInfo);
            if (file.exists()) {
                file.delete();
            }
        }
        // The record is removed even when no path was stored or the file was missing; the result
        // is whatever removeDownInfo returns.
        return AudioCache.removeDownInfo(key);
    }
}
