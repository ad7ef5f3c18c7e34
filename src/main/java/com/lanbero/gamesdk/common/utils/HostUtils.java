package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.GameSDKConfig;

import java.io.InputStream;
import java.util.Properties;

/**
 * 各环境的服务器地址，来自 hosts.properties（键为 环境.服务）
 */
public class HostUtils {
    private static Properties hosts;

    private static synchronized String get(GameSDKConfig config, String name) {
        if (hosts == null) {
            hosts = new Properties();
            try (InputStream in = HostUtils.class.getResourceAsStream("hosts.properties")) {
                hosts.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int env = config == null ? GameSDKConfig.App_Env_Type_Release : config.env;
        String prefix = env == GameSDKConfig.App_Env_Type_Test ? "test"
                : env == GameSDKConfig.App_Env_Type_Development ? "dev" : "release";
        return hosts.getProperty(prefix + "." + name);
    }

    public static String getPlatformHost(GameSDKConfig config) {
        return get(config, "platform");
    }

    public static String getUserCenterHost(GameSDKConfig config) {
        return get(config, "usercenter");
    }

    public static String getPayCenterHost(GameSDKConfig config) {
        return get(config, "paycenter");
    }

    public static String getVoiceHost(GameSDKConfig config) {
        return get(config, "voice");
    }

    public static String getSApiHost(GameSDKConfig config) {
        return get(config, "sapi");
    }
}
