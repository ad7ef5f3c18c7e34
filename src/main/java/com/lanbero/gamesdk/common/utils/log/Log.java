/*
 * Static logger that formats a message once and passes it to every registered LogAdapter; until an
 * adapter is added, nothing is written anywhere.
 */
package com.lanbero.gamesdk.common.utils.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志：logEnable 为 false 时只输出错误
 */
public class Log {
    private static final String TAG = "GameSDK";
    public static boolean logEnable = true;
    /**
     * A copy-on-write list lets adapters be added while log() is iterating on another thread.
     */
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    public static void addLogAdapter(LogAdapter adapter) {
        // Skips an adapter that is already registered (compared by equals), so registering one
        // twice does not print every line twice.
        if (!adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        if (!logEnable && priority < android.util.Log.ERROR) {
            return;
        }
        // Formats only when args are given, so d("50%") prints as is instead of failing in
        // String.format.
        String text = args == null || args.length == 0 ? msg : String.format(msg, args);
        for (LogAdapter adapter : adapters) {
            adapter.log(priority, tag, text);
        }
    }

    public static void d(String msg) {
        log(android.util.Log.DEBUG, TAG, msg);
    }

    public static void d(Object obj) {
        log(android.util.Log.DEBUG, TAG, String.valueOf(obj));
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    public static void e(String msg) {
        log(android.util.Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        log(android.util.Log.ERROR, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(android.util.Log.INFO, tag, msg, args);
    }
}
