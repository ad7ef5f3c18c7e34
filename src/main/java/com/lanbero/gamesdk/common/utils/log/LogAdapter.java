/*
 * Sink for formatted log entries, tagged with an android.util.Log priority.
 */
package com.lanbero.gamesdk.common.utils.log;

public interface LogAdapter {
    void log(int priority, String tag, String message);
}
