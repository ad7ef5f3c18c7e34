/*
 * Checks whole mobile numbers; matches() needs the full string, so extra characters fail.
 */
package com.lanbero.gamesdk.plugin.appsdk.utils;

import java.util.regex.Pattern;

public class Utils {
    /** 中国大陆手机号：11 位，1 开头，第二位 3-9 */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }
}
