package com.obretec.yinpinguan.app;

import android.app.Application;
import android.provider.Settings;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.VersionUtils;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.utils.UserManager;

import org.xutils.x;

/**
 * Sets up xUtils, the stored user, the server address (the string resource server) and the
 * device and version headers before any screen starts.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first so that xUtils has the application context before any database or HTTP use
        // below.
        x.Ext.init(this);
        UserManager.getInstance(this);
        // Every request URL and every play and cover path are built on this, so it must be set
        // before any request is sent.
        Request.SERVER = getString(R.string.server);
        Constants.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Constants.versionName = VersionUtils.getAppVersionName();
    }
}
