/*
 * Stand-in for ByteDance AppLog's game events: register, login and purchase, sent through the
 * tracker (AppLog).
 */
package com.bytedance.applog;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameReportHelper {
    /** Register. */
    public static void onEventRegister(String method, boolean success) {
        AppLog.send("register", account(method, success));
    }

    /** Login. */
    public static void onEventLogin(String method, boolean success) {
        AppLog.send("login", account(method, success));
    }

    /** Purchase. */
    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String payChannel, String currency,
                                       boolean success, int amount) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("content_type", contentType);
        params.put("content_name", contentName);
        params.put("content_id", contentId);
        params.put("content_number", contentNumber);
        params.put("pay_channel", payChannel);
        params.put("currency", currency);
        params.put("is_success", success);
        params.put("amount", amount);
        AppLog.send("purchase", params);
    }

    private static Map<String, Object> account(String method, boolean success) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("method", method);
        params.put("is_success", success);
        return params;
    }
}
