/*
 * Stand-in for Umeng Share (com.umeng.socialize.UMShareListener), a share SDK that cannot be had
 * here: the share callback (the stand-in's ShareAction calls onStart, then onResult).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
