/*
 * Stand-in for UMeng's analytics agent (com.umeng.analytics.MobclickAgent): once UMConfigure is
 * inited, sends each event and each page session (pages collected automatically) with the app
 * key to the analytics back end (standin.AnalyticsService); before that, events are dropped.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.AnalyticsService;

public class MobclickAgent {
    public enum PageMode { AUTO }

    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        send(eventId, copy(attributes));
    }

    /** An event with a duration. */
    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int duration) {
        Map<String, Object> params = copy(attributes);
        params.put("duration", duration);
        send(eventId, params);
    }

    private static Map<String, Object> copy(Map<String, String> attributes) {
        return attributes == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(attributes);
    }

    public static void onResume(Context context) {
        page("page_start", context);
    }

    public static void onPause(Context context) {
        page("page_end", context);
    }

    private static void page(String name, Context context) {
        if (pageMode == PageMode.AUTO && context != null) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("page", context.getClass().getName());
            send(name, params);
        }
    }

    private static void send(String name, Map<String, Object> params) {
        if (UMConfigure.appKey != null) {
            AnalyticsService.send("umeng", UMConfigure.appKey, null, name, params);
        }
    }
}
