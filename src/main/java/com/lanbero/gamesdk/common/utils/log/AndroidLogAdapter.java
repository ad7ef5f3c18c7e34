/*
 * LogAdapter that writes each entry unchanged to the Android system log.
 */
package com.lanbero.gamesdk.common.utils.log;

public class AndroidLogAdapter implements LogAdapter {
    @Override
    public void log(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }
}
