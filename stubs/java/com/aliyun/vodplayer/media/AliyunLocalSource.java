/*
 * Stand-in for the Aliyun VOD player SDK's AliyunLocalSource (com.aliyun.vodplayer.media), a video
 * player that is not served by any registry: a source given by its URL.
 */
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {

    final String source;

    private AliyunLocalSource(String source) {
        this.source = source;
    }

    public static class AliyunLocalSourceBuilder {

        private String source;

        public void setSource(String source) {
            this.source = source;
        }

        public AliyunLocalSource build() {
            return new AliyunLocalSource(source);
        }
    }
}
