/*
 * Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask). No payer is here, so an
 * order stays unpaid (resultStatus 4000) unless a test, playing the payer, has paid or cancelled
 * it on Alipay's screen with payerChooses. A paid order is told to the pay center, as Alipay
 * notifies the merchant's server.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.PayCenterServer;

public class PayTask {
    public static final String PAID = "9000";
    public static final String CANCELLED = "6001";
    private static final String UNPAID = "4000";
    /** The payer's choice for the order whose info holds the key. */
    private static final Map<String, String> choices = new ConcurrentHashMap<>();

    /**
     * The activity is ignored here, unlike Alipay's PayTask, which shows its pay screen over it.
     */
    public PayTask(Activity activity) {
    }

    /** What the payer does with an order: PAID or CANCELLED; the order is found by a part of its info. */
    public static void payerChooses(String orderInfoPart, String resultStatus) {
        choices.put(orderInfoPart, resultStatus);
    }

    /**
     * Returns at once with no screen; Alipay's blocks until the payer finishes.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = UNPAID;
        for (Map.Entry<String, String> choice : choices.entrySet()) {
            if (orderInfo.contains(choice.getKey()) && choices.remove(choice.getKey()) != null) {
                status = choice.getValue();
            }
        }
        for (String field : PAID.equals(status) ? orderInfo.split("&") : new String[0]) {
            if (field.startsWith("out_trade_no=")) { // Alipay tells the merchant's server of the payment
                PayCenterServer.markPaid(field.substring("out_trade_no=".length()));
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", PAID.equals(status) ? orderInfo : "");
        result.put("memo", PAID.equals(status) ? "" : CANCELLED.equals(status) ? "用户中途取消" : "订单支付失败");
        return result;
    }
}
