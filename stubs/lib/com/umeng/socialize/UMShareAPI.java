package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI, written from this app's calls. Third-party sign-in
 * is a service that is not rebuilt: getPlatformInfo signs in at once with a stand-in account of the
 * platform on this device (its openid lasts as long as the app's data), named e.g. "微信用户".
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    private final SharedPreferences sp;

    private UMShareAPI(Context context) {
        sp = context.getSharedPreferences("social", Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null)
            instance = new UMShareAPI(context.getApplicationContext());
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    /** Reports onStart, then onComplete (action 0) with openid, name, iconurl, gender, accessToken and refreshToken. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // The listener runs before this method returns, unlike Umeng, which answers only after the
        // platform's app returns.
        listener.onStart(platform);
        String device = sp.getString("device", null);
        if (device == null)
            sp.edit().putString("device", device = UUID.randomUUID().toString().replace("-", "")).apply();
        Map<String, String> data = new HashMap<>();
        data.put("openid", platform.name() + device);
        data.put("name", (platform == SHARE_MEDIA.SINA ? "微博" : platform.name().startsWith("Q") ? "QQ" : "微信") + "用户");
        data.put("iconurl", "");
        data.put("gender", "男");
        data.put("accessToken", "access" + device);
        data.put("refreshToken", "refresh" + device);
        listener.onComplete(platform, 0, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
