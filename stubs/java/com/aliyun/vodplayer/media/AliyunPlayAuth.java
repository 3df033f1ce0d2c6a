/*
 * Stand-in for the Aliyun VOD player SDK's AliyunPlayAuth (com.aliyun.vodplayer.media), a video
 * player that is not served by any registry: a source given by video id and play credential.
 */
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {

    final String vid;
    final String playAuth;
    final String quality;

    private AliyunPlayAuth(String vid, String playAuth, String quality) {
        this.vid = vid;
        this.playAuth = playAuth;
        this.quality = quality;
    }

    public static class AliyunPlayAuthBuilder {

        private String vid;
        private String playAuth;
        private String quality;

        public void setVid(String vid) {
            this.vid = vid;
        }

        public void setPlayAuth(String playAuth) {
            this.playAuth = playAuth;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public AliyunPlayAuth build() {
            return new AliyunPlayAuth(vid, playAuth, quality);
        }
    }
}
