package com.deanlib.ootb.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.xutils.x;

/**
 * Stand-in for the ootb library's VersionUtils, written from this app's calls: the app's own version
 * name and code.
 */
public class VersionUtils {

    public static String getAppVersionName() {
        return packageInfo().versionName;
    }

    public static int getAppVersionCode() {
        return packageInfo().versionCode;
    }

    private static PackageInfo packageInfo() {
        try {
            return x.app().getPackageManager().getPackageInfo(x.app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
