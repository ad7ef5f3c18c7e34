package com.lanbero.gamesdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class CommonUtil {
    /**
     * Signs a request: appends gameId, sdkVersion and sign = MD5(gameId + sdkVersion + body).
     */
    public static String encodeUrl(String url, String sdkVersion, String gameId, String json) {
        try {
            return url + (url.contains("?") ? "&" : "?")
                    + "gameId=" + URLEncoder.encode(String.valueOf(gameId), "UTF-8")
                    + "&sdkVersion=" + URLEncoder.encode(String.valueOf(sdkVersion), "UTF-8")
                    + "&sign=" + stringToMD5(gameId + sdkVersion + (json == null ? "" : json));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String stringToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
