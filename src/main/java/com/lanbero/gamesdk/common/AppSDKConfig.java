/*
 * Holds SDK setup values as public fields with no logic. The AppEnv IntDef limits env to the three
 * AppEnv constants for lint checks. Because its retention is SOURCE, the annotation is gone at
 * runtime, and any int can still be stored.
 */
package com.lanbero.gamesdk.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppSDKConfig {
    @Retention(RetentionPolicy.SOURCE) @IntDef({AppEnv_Product, AppEnv_Test, AppEnv_Development})
    public @interface AppEnv {
    }

    @AppEnv public static final int AppEnv_Product = 0;
    @AppEnv public static final int AppEnv_Test = 1;
    @AppEnv public static final int AppEnv_Development = 2;


    public String key;
    public String gameID;
    public String gameVersion;
    public String sdkVersion;
    public String channel;
    public String umengChannel;
    @AppEnv public int env;
    public int requestTimeout;
    public boolean isEnableLog;
    public String qqAppId;
    public String oneKeyAppId;
}
