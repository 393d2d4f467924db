package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's UMShareConfig, written from this app's calls. The stand-in
 * sign-in needs no authorisation step, so the setting is accepted and has no effect.
 */
public class UMShareConfig {

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
