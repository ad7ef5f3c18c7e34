/*
 * Connects a Cocos2d-x JavaScript game to the native SDK. init stores the game activity, requests
 * runtime permissions and starts AppSDK with a handler whose messages are pushed into JavaScript
 * through call. callNative carries messages the other way, into GameSDK. call and
 * verifyStoragePermissions read the static activity, so init must run first or they use a null
 * reference.
 */
package com.lanbero.gamesdk.cocos;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.GameSDK;
import com.lanbero.gamesdk.GameSDKHandler;
import com.lanbero.gamesdk.common.AppSDKTrackConfig;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SDKMessager {
    private static String TAG = "SDKMessager";

    private static Cocos2dxActivity _instance;

    /**
     * Request code passed to requestPermissions, so the permission result can be matched to this
     * request.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1001;
    public static void call(String methodName, final String param){
        Log.d(TAG, "calling "+methodName+"："+param);
        // 转义后再拼入JS单引号字符串，避免参数破坏脚本
        String escapedParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
        final String script = "HSDK.onMessage('" + methodName + "', '"+ escapedParam + "');";
        // The script is posted with runOnGLThread, so evalString runs on the Cocos GL thread
        // rather than on the caller's thread.
        _instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void callNative(String methodName, final String param){
        Log.d(TAG, "callNative"+methodName+"："+param);
        // methodName is only logged; the whole param string goes to GameSDK.
        GameSDK.getInstance().onMessage(param);
    }

    public static void init(Cocos2dxActivity instance) {
        _instance = instance;

        verifyStoragePermissions();

        AppSDK.initSDK(_instance, new GameSDKHandler(){
            @Override
            public void sendMsg(String message) {
                // Every SDK message reaches JavaScript under the method name "sdk".
                call("sdk", message);
            }
        });

        // isTracking returns false, so init returns here and the tracking setup below does not
        // run.
        if(!isTracking()) {
            return;
        }

        AppSDKTrackConfig trackConfig = new AppSDKTrackConfig();
        trackConfig.TTTrackID = ""; //TT
        trackConfig.TTAppName = ""; //TT
        AppSDK.initTrack(trackConfig);
        AppSDK.logEnable(false);
    }


    /**
     * 检查是否开启埋点
     */
    private static boolean isTracking() {
        return false;
    }

    public static void verifyStoragePermissions() {

        // Runtime permission requests exist only from Android 6.0 (API 23); below that,
        // permissions are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        try {

            Boolean needsRequest = ContextCompat.checkSelfPermission(_instance, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED;
            if (isTracking()) {
                needsRequest = needsRequest || (ContextCompat.checkSelfPermission(_instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
            }
            if (needsRequest) {
                // We don't have permission so prompt the user
                List<String> permissionsList = new ArrayList<String>();
                permissionsList.add(Manifest.permission.INTERNET);
                if (isTracking()) {
                    permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                String[] permissions = permissionsList.toArray(new String[0]);

                ActivityCompat.requestPermissions(
                        _instance,
                        permissions,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }catch(Exception e){
            // Any failure while checking or requesting is printed and swallowed, so init still
            // goes on to AppSDK.initSDK.
            e.printStackTrace();
        }
    }
}
