package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's SHARE_MEDIA, written from this app's calls: the platforms.
 */
public enum SHARE_MEDIA {
    /**
     * Umeng's SHARE_MEDIA has many more platforms than these five.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
