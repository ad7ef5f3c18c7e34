/*
 * Keeps string values by key in one private SharedPreferences file, fetched on every call;
 * getStorage gives null for a key never set or cleared.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化键值存储
 */
public class StorageUtil {
    private static final String NAME = "gamesdk_storage";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStorage(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void setStorage(String key, String value, Context context) {
        // apply() writes to disk in the background, but getStorage sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clearStorage(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }
}
