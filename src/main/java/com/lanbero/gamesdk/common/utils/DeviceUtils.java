package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * 设备ID：保存在应用存储中，并备份到外部存储的文件里
 */
public class DeviceUtils {
    private static final String KEY_DEVICE_ID = "__app_sdk_DeviceID";
    private static final String SDCARD_FILE = ".gamesdk_device_id";

    public static String getCacheDeviceID(Context context) {
        return StorageUtil.getStorage(KEY_DEVICE_ID, context);
    }

    private static File sdCardFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : new File(dir, SDCARD_FILE);
    }

    public static String getDeviceIDFromSDCard(Context context) {
        File file = sdCardFile(context);
        try {
            if (file != null && file.exists()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored id, else the one backed up on the SD card, else a new one; the result is stored.
     */
    public static String getDeviceID(Context context) {
        String id = getCacheDeviceID(context);
        if (id == null || id.isEmpty()) {
            id = getDeviceIDFromSDCard(context);
        }
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        setDeviceID(context, id);
        return id;
    }

    public static void setDeviceID(Context context, String deviceID) {
        StorageUtil.setStorage(KEY_DEVICE_ID, deviceID, context);
        File file = sdCardFile(context);
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(deviceID.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
