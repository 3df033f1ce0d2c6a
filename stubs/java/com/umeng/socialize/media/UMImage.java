/*
 * Stand-in for Umeng Share (com.umeng.socialize.media.UMImage), a share SDK that cannot be had
 * here: an image given by url or by drawable resource id. The context is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private String url;
    private int resId;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
