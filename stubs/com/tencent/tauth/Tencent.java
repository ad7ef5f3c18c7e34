/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent): QQ sign-in and share to QQ.
 * The QQ account of this device signs in at once: the listener gets the account's openid for
 * the app (stable per app and device) and a new access token, which QQ's server (the user
 * center's grant) then vouches for. A share completes when its local image can be read.
 * Answers come on the main thread, as the SDK's do.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import standin.UserCenterServer;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * No QQ or web sign-in page opens here, unlike the SDK.
     */
    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString()
                .replace("-", "").toUpperCase(Locale.ROOT);
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        UserCenterServer.grant("app-qq", token, openId); // QQ's server now vouches for the token
        Map<String, Object> answer = new HashMap<>();
        answer.put("openid", openId);
        answer.put("access_token", token);
        main.post(() -> listener.onComplete(new JSONObject(answer)));
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        if (image == null || !new File(image).canRead()) {
            main.post(() -> listener.onError(new UiError(-6, "image can't be read: " + image)));
            return;
        }
        main.post(() -> listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0))));
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Login and share answer their listener directly here, so no QQ screen returns a result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
