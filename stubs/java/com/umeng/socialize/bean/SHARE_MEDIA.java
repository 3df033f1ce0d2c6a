/*
 * Stand-in for Umeng Share (com.umeng.socialize.bean.SHARE_MEDIA), a share SDK that cannot be had
 * here: the platforms the code shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ
}
