/*
 * Static device helpers. They read facts from Build, Settings.Secure and the Context's services,
 * copy a file into the shared pictures folder, and check network state. getDeviceInfo and
 * getDeviceImei both reuse getAndroidID.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SystemUtils {
    /**
     * Every value is a string; sdkInt holds the API level as text, for example "33".
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        info.put("androidId", getAndroidID(context));
        return info;
    }

    /**
     * Copies the file into the public pictures folder; gives the copy's path, or null when the
     * source can't be read.
     */
    public static String cpFileToSDCard(String filePath) {
        try {
            File src = new File(filePath);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result of mkdirs is not checked; if the folder is still missing, the copy below
            // throws and null is returned.
            dir.mkdirs();
            File dest = new File(dir, src.getName());
            // The copy keeps the source's file name, so a same-named file already in the folder is
            // overwritten.
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Apps can no longer read the IMEI, so the Android id stands in for it.
     */
    public static String getDeviceImei(Context context) {
        return getAndroidID(context);
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static DisplayMetrics getWindowMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
