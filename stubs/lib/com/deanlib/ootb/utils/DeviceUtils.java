package com.deanlib.ootb.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.xutils.x;

/**
 * Stand-in for the ootb library's DeviceUtils, written from this app's calls (names spelt as the app
 * calls them): screen size in pixels and hiding the soft keyboard.
 */
public class DeviceUtils {

    public static int getSreenWidth() {
        return x.app().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSreenHight() {
        return x.app().getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
