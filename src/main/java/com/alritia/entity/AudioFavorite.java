/*
 * Holds one favourite audio row as plain fields with a getter and setter each.
 */
package com.alritia.entity;

/**
 * One favourite audio; a tap opens its album by audioAlbumId.
 */
public class AudioFavorite {

    /**
     * Album id used to open the album, not the id of the audio itself.
     */
    private int audioAlbumId;
    /**
     * Duration kept as the text sent, not parsed.
     */
    private String duration;
    private String title;

    public int getAudioAlbumId() {
        return audioAlbumId;
    }

    public void setAudioAlbumId(int audioAlbumId) {
        this.audioAlbumId = audioAlbumId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
