/*
 * Stand-in for ByteDance AppLog's tracker: started once with its settings, it keeps the user's
 * unique id and sends each event, with the app id and that user, to the analytics back end
 * (standin.AnalyticsService). Events before the start are dropped.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.AnalyticsService;

public class AppLog {
    private static InitConfig config;
    private static String userUniqueId;

    /** Start. */
    public static void init(Context context, InitConfig settings) {
        config = settings;
    }

    /** The user the next events belong to. */
    public static void setUserUniqueID(String uniqueId) {
        userUniqueId = uniqueId;
    }

    /** An activity came to the front: a page session starts. */
    public static void onResume(Activity activity) {
        send("page_start", page(activity));
    }

    /** The activity left the front: its page session ends. */
    public static void onPause(Activity activity) {
        send("page_end", page(activity));
    }

    private static Map<String, Object> page(Activity activity) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page", activity.getClass().getName());
        return params;
    }

    static void send(String name, Map<String, Object> params) {
        if (config != null) {
            AnalyticsService.send("applog", config.appId, userUniqueId, name, params);
        }
    }
}
