/*
 * Main Cocos activity of the game. On create it attaches a custom edit box and sets up the SDK
 * messenger. It then forwards resume, pause, activity results and permission results to AppSDK
 * after the engine's own handling, and lets AppSDK decide about back presses.
 */
package com.lanbero.yngl;

import android.content.Intent;
import android.os.Bundle;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.cocos.SDKMessager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：Cocos 引擎的 Activity，把生命周期交给 SDK
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFrameLayout is only ready after super.onCreate has run, so this line must follow it.
        new MyGameEditBox(this, mFrameLayout);
        SDKMessager.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSDK.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSDK.pause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        AppSDK.onBackPressed(completed -> {
            if (completed) {
                // The default back action runs only when AppSDK reports completed; otherwise the
                // press is dropped.
                AppActivity.super.onBackPressed();
            }
        });
    }
}
