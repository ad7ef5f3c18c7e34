package com.lanbero.gamesdk.common;

/**
 * 移动安全联盟设备标识
 */
public class Miit {
    public static String oaid;
    public static String vaid;
    public static String aaid;
}
