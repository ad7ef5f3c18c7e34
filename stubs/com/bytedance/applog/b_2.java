/*
 * Stand-in for ByteDance AppLog's game events, under the name the tree calls (b_2): register,
 * login and purchase, sent through the tracker (a_2).
 */
package com.bytedance.applog;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {
    /** Register. */
    public static void a(String method, boolean success) {
        a_2.send("register", account(method, success));
    }

    /** Login. */
    public static void b(String method, boolean success) {
        a_2.send("login", account(method, success));
    }

    /** Purchase. */
    public static void a(String contentType, String contentName, String contentId, int contentNumber,
                         String payChannel, String currency, boolean success, int amount) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("content_type", contentType);
        params.put("content_name", contentName);
        params.put("content_id", contentId);
        params.put("content_number", contentNumber);
        params.put("pay_channel", payChannel);
        params.put("currency", currency);
        params.put("is_success", success);
        params.put("amount", amount);
        a_2.send("purchase", params);
    }

    private static Map<String, Object> account(String method, boolean success) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("method", method);
        params.put("is_success", success);
        return params;
    }
}
