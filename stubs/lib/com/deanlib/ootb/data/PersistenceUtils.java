package com.deanlib.ootb.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * Stand-in for the ootb library's PersistenceUtils, written from this app's calls: a key/value store
 * kept across starts, in the application's SharedPreferences.
 */
public class PersistenceUtils {

    private final SharedPreferences sp = x.app().getSharedPreferences("persistence", Context.MODE_PRIVATE);

    /** The stored value, or null when absent. */
    public String getCache(String key) {
        return sp.getString(key, null);
    }

    public void setCache(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
