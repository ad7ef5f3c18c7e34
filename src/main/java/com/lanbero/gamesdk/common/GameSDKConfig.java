/*
 * Plain holder of SDK settings as public fields, filled by the caller and read elsewhere.
 * IHttpHelper takes RequestTimeout from it and StorageHelper takes env. Unset fields keep Java
 * defaults, so env starts at App_Env_Type_Release and RequestTimeout at 0.
 */
package com.lanbero.gamesdk.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameSDKConfig {
    public String key;
    public String GameID;
    public String GameVersion;
    public boolean isEnableLog;
    public String sdkVersion;
    public String channel;
    public String umengChannel;
    public String umengAppID;
    public String WeChatAppID;
    public String GoogleAppID;
    public String a4399AppID;
    public String WxAdAppID;
    public ArrayList<Map> AdsInfo;
    public String QQAppId;
    public String TTTrackID;
    public String TTAppName;
    /**
     * 一键登录
     */
    public String OneKeyAppId;

    /**
     * 预加载的激励视频slotID列表
     */
    public List<String> PreloadRVSlotIDs;

    /**
     * 预加载的全屏视频slotID列表
     */
    public List<String> PreloadFSVSlotIDs;

    /**
     * 视频广告最大等待时长
     */
    public int VideoAdMaxWaitTime;
    public String hsdkVersion;

    public String clientVersion;

    //应用市场商家用户号
    public String OppoAppID;
    public String XiaomiAppID;
    public String VivoAppID;

    //applovin 应用id
    public String ApplovinAppID;

    //gdt appid
    public String GDTAppID;

    //对外的服务器环境类型
    public static final int App_Env_Type_Release = 0;
    /**
     * env is compared against these three values; StorageHelper treats Development, and any
     * unknown value, the same as Release.
     */
    public static final int App_Env_Type_Test = 1;
    public static final int App_Env_Type_Development = 2;


    public int env;

    /**
     * IHttpHelper uses this value whenever a config is supplied, replacing its own default of
     * 10000 even when this field is 0.
     */
    public int RequestTimeout;


    /**
     * 账号相关消息上报 黑盒
     */
    public String blackBox;
    //是否启动同盾相关上报
    public boolean isEnableTongDun = false;

    /**
     * google渠道相关配置
     */
    public String googleDeviceId;


}
