/*
 * Action names for the two one-tap login commands OneKeyProcessor handles.
 */
package com.lanbero.gamesdk.plugin.onekey;

public class Consts {
    public static final String REQ_INIT_SDK = "pre_init_sdk";//SDK初始化
    public static final String REQ_START_AUTH = "start_onekey_auth";//拉起运营商授权页
}
