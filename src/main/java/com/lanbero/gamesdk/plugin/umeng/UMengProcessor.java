/*
 * Connects command messages to the Umeng analytics SDK. Commands arrive through digest, which
 * replies through the proxy, or through syncDigest, which returns a ProcessorResult. An
 * "umeng-init" command on either path and the config-based register all end in register(String,
 * String), which initialises UMConfigure and turns on logging, automatic page collection and
 * process events. Device-info requests and event reports each answer with a command carrying the
 * same action name. Activity pause and resume are passed straight to MobclickAgent.
 */
package com.lanbero.gamesdk.plugin.umeng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class UMengProcessor extends BaseCommandProcessor {
    private static final String TAG = "UMengProcessor";

    public UMengProcessor(Context context) {
        super(context);
    }

    /**
     * Asynchronous init reads umengAppId and umengChannel, each defaulting to an empty string, and
     * registers even when the id is empty, unlike register(GameSDKConfig). It sends no reply and
     * always reports the command as handled.
     */
    private boolean handUmengInit(Map extras) {
        String appId = SafeMap.transformTo(extras, "umengAppId", "");
        String channel = SafeMap.transformTo(extras, "umengChannel", "");
        Log.d(TAG, "handUmengInit  appId= "+ appId +" | channel ="+ channel);

        register(appId,channel);

        return true;
    }

    /**
     * Stores the activity in the base-class field without calling super.
     */
    @Override
    public void bindActivity(Activity act) {
        mContainerAct = act;
    }

    @Override
    public boolean digest(Command cmd, ICommandProxy proxy) {
        Log.d(TAG, "digest command cation = " + cmd.action);

        boolean handle = false;
        // Actions not listed here leave handle false, so digest returns false for them.
        switch (cmd.action) {
            // 取本机deviceID、MAC
            case "umeng-get-device":
                handle = handleGetDevice(cmd.extra, proxy);
                break;
            // 上报统计事件
            case "umeng-event":
                handle = handleOnEvent(cmd.extra, proxy);
                break;
            case "umeng-init":
                handle = handUmengInit(cmd.extra);
                break;
            default:
                break;
        }

        return handle;
    }

    @Override
    public boolean digestRespCmd(Command cmd, ICommandProxy proxy) {
        Log.d(TAG, "digestRespCmd cation = " + cmd.action);

        // Always false: this processor consumes no response commands.
        return false;
    }

    /**
     * Synchronous init reads the key appId, not umengAppId as the asynchronous path does, plus
     * umengChannel. It then registers and logs the UMID and device info. The result only has
     * handle set to true.
     */
    public BaseCommandProcessor.ProcessorResult handleInit(Map configInfo) {
        Log.d(TAG, "handleInit");

        // 友盟平台的应用ID
        String appID = SafeMap.<String>transformTo(configInfo, "appId", "");
        String channel = SafeMap.<String>transformTo(configInfo, "umengChannel", "");
        register(appID, channel);

        // 获取umid
        String umId = UMConfigure.getUMIDString(mContext);
        Log.d(TAG, "umid=" + umId);

        // 获取deviceID mac
        String[] result = UMConfigure.getTestDeviceInfo(mContext);
        // The array is read as deviceId at index 0 and mac at index 1; the check skips null or
        // shorter arrays.
        if (result != null && result.length >= 2) {
            Log.d(TAG, "device_id=" + result[0] + " mac=" + result[1]);
        }

        ProcessorResult ret = new ProcessorResult();
        ret.handle = true;


        return ret;
    }

    // 取本机deviceID、MAC
    public boolean handleGetDevice(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleGetDevice");

        // 获取deviceID mac
        String id = "";
        String mac = "";
        String[] result = UMConfigure.getTestDeviceInfo(mContext);
        if (result != null && result.length >= 2) {
            id = result[0];
            mac = result[1];

            Log.d(TAG, "device_id=" + result[0] + " mac=" + result[1]);
        }

        Map map2Js = new HashMap();
        map2Js.put("deviceID", id);
        map2Js.put("mac", mac);

        // 发送获取结果
        Command cmdToJS = CommandUtil.build("umeng-get-device", map2Js);
        proxy.sendCommand(cmdToJS);

        return true;
    }

    // 上报统计事件
    public boolean handleOnEvent(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleOnEvent");

        // 获取事件ID
        String eventID = SafeMap.<String>transformTo(extra, "eventId", "");

        // 获取属性字典
        Map attributes = SafeMap.<Map>transformTo(extra, "attributes", null);

        // 获取时长
        Number duration = SafeMap.<Number>transformTo(extra, "duration", null);

        // 上报；没有时长时不报时长
        if (duration == null) {
            MobclickAgent.onEvent(mContext, eventID, attributes);
        } else {
            MobclickAgent.onEventValue(mContext, eventID, attributes, duration.intValue());
        }

        Command cmdToJS = CommandUtil.buildSuccess("umeng-event");
        proxy.sendCommand(cmdToJS);

        return true;
    }

    @Override
    public void onPause(Activity act) {
        MobclickAgent.onPause(act);
    }

    @Override
    public void onResume(Activity act) {
        MobclickAgent.onResume(act);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as unset, so registration is skipped in either
     * case.
     */
    @Override
    public void register(GameSDKConfig conf) {
        // 如果umengAppID未设置，则不进行注册
        if (TextUtils.isEmpty(conf.umengAppID)) {
            return;
        }

        Log.d(TAG,"umengAppID = "+ conf.umengAppID + " | umengChannel = "+ conf.umengChannel);

        // 注册
        register(conf.umengAppID,conf.umengChannel);
    }

    /**
     * Each call runs UMConfigure.init again on the base-class mContext and sets the log, page-mode
     * and process-event flags again. Logging is enabled unconditionally, and the UMID is fetched
     * only so it can be logged.
     */
    public void register(String appID, String channel) {

        Log.d(TAG,"register");
        Log.d(TAG,"appID = "+ appID + " | channel = "+ channel);

        // 参数1：context参数
        // 参数2：友盟平台的应用ID
        // 参数3：渠道名称
        // 参数4：统计类型
        // 参数5：消息加密
        UMConfigure.init(mContext, appID, channel, UMConfigure.DEVICE_TYPE_PHONE, null);

        // 输出日志
        UMConfigure.setLogEnabled(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);

        // 获取umid
        String umId = UMConfigure.getUMIDString(mContext);

        Log.d(TAG, "UMengID =" + umId);
    }

    @Override
    public BaseCommandProcessor.ProcessorResult syncDigest(Command cmd) {
        Log.d(TAG, "syncDigest");

        BaseCommandProcessor.ProcessorResult ret = null;

        switch (cmd.action) {
            case "umeng-init":
                ret = handleInit(cmd.extra);
                break;
            default:
                break;
        }

        return ret;
    }

    @Override
    public void unbindActivity() {
        // Clears the stored activity; nothing is forwarded to the SDK here.
        mContainerAct = null;
    }
}
