/*
 * Stand-in for UMeng's set-up class (com.umeng.commonsdk.UMConfigure): init with the app key (an
 * empty one is refused), and this device's UMeng id, made once and kept.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    /** The app key of the last init; null before it. */
    public static String appKey;

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        appKey = key;
    }

    /** The stand-in keeps no log. */
    public static void setLogEnabled(boolean enabled) {
    }

    /** The stand-in runs in one process. */
    public static void setProcessEvent(boolean enabled) {
    }

    /** The device's UMeng id once inited, else null. */
    public static String getUMIDString(Context context) {
        return appKey == null ? null : deviceId(context);
    }

    /** {device id, mac}. */
    public static String[] getTestDeviceInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
        return new String[]{deviceId(context), mac == null ? "" : mac};
    }

    private static String deviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_umeng", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
