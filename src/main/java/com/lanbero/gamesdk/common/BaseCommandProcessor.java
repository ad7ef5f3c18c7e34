/*
 * Base for command processors in which every hook is a no-op default, so a subclass overrides only
 * what it needs. digest and digestRespCmd return false and syncDigest returns null, so a processor
 * that overrides none of them handles no command. bindBackPressed reports completion at once.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanbero.gamesdk.common.interf.BackPressedSink;

/**
 * 命令处理类基类
 */
public class BaseCommandProcessor {

    /**
     * 处理结果类
     */
    public static class ProcessorResult {
        public boolean handle;
        /**
         * Object需要外层处理类型转义
         */
        public Object result;
    }

    protected Context mContext;
    /**
     * Set by bindActivity and cleared to null by unbindActivity, so subclasses must check for null
     * before using it.
     */
    protected Activity mContainerAct;

    protected ICommandProxy mProxy;

    public BaseCommandProcessor(Context context) {
        mContext = context;
    }

    public void bindActivity(Activity activity) {
        mContainerAct = activity;
    }

    public void unbindActivity() {
        mContainerAct = null;
    }

    public void register(GameSDKConfig config) {

    }

    public boolean digest(Command command, ICommandProxy proxy) { return false; }

    /**
     * 同步处理命令
     */
    public ProcessorResult syncDigest(Command command) { return null; }

    public boolean digestRespCmd(Command command, ICommandProxy proxy) { return false; }

    public void onPause(Activity a) {

    }

    public void onResume(Activity a) {

    }

    public void onActivityDestroyed(Activity a) {

    }

    public void onActivityCreated(Activity a) {
    }

    public void setProxy(ICommandProxy proxy) {
        mProxy = proxy;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void bindBackPressed(BackPressedSink sink) {
        // Reports true to the sink at once, without waiting on any other work.
        sink.onCompleted(true);
    }
}
