package com.lanbero.gamesdk.plugin.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.PayCenterServer;

/** The order steps JS (and AppSDK's wxPay/aliPay) send: app-pay, then order-status. */
public class OrderTest extends SdkTestBase {
    @Before
    public void logIn() {
        UserLoginTest.initialize(activity);
        assertEquals(0, UserLoginTest.login(AppSDK::visitorLogin).meta.errCode);
    }

    private static void send(String action, Map<String, Object> extra) {
        fromJs(new JSONObject(Map.of("action", action, "extra", extra)).toString());
    }

    private Map<String, Object> appPay(String payType) {
        send("app-pay", Map.of("goodsId", "gem-60", "ext", "server-1", "payType", payType));
        Map<String, Object> reply = jsReply("app-pay");
        assertEquals(0, errCode(reply));
        return extra(reply);
    }

    /** Asks for the order's status, moving the clock on so the order thread's retries come due. */
    private Map<String, Object> orderStatus(Map<String, Object> payOrder) {
        jsReplies.clear();
        send("order-status", payOrder);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return jsReplies.stream().anyMatch(reply -> "order-status".equals(reply.get("action")));
        });
        return jsReply("order-status");
    }

    @Test
    public void wxPayOrderIsUnpaidAfterItsRetriesThenPaid() {
        Map<String, Object> order = appPay("wxPay");
        assertNotNull(((Map<?, ?>) order.get("wxPayInfo")).get("prepayId"));
        long start = SystemClock.uptimeMillis();
        assertEquals(-30003, errCode(orderStatus(order)));
        assertTrue(SystemClock.uptimeMillis() - start >= 500 + 1000 + 1000 + 2000);

        PayCenterServer.markPaid((String) order.get("orderId"));
        Map<String, Object> status = orderStatus(order);
        assertEquals(0, errCode(status));
        assertEquals(true, extra(status).get("success"));
        assertEquals(order.get("orderId"), extra(status).get("orderId"));
    }

    @Test
    public void aliPayOrderIsAskedAboutAsAliPay() {
        Map<String, Object> order = appPay("aliPay");
        assertTrue(((String) order.get("aliPayInfo")).contains("out_trade_no=" + order.get("orderId")));
        PayCenterServer.markPaid((String) order.get("orderId"));
        Map<String, Object> status = orderStatus(order);
        assertEquals(0, errCode(status));
        assertEquals("aliPay", extra(status).get("payType"));
    }

    @Test
    public void orderIsForTheUserLoggedInNow() {
        appPay("wxPay");
        String buyer = "buyer" + System.nanoTime();
        String next = UserLoginTest.login(r -> AppSDK.accountRegister(buyer, "pw", null, r)).data.uniqueId;
        jsReplies.clear();
        assertEquals(next, appPay("wxPay").get("uniqueId"));
    }

    @Test
    public void appPayWithoutGoodsIdFailsBeforeAsking() {
        send("app-pay", Map.of("ext", "server-1", "payType", "wxPay"));
        Map<String, Object> reply = jsReply("app-pay");
        assertEquals(-30020, errCode(reply));
        assertTrue(String.valueOf(((Map<?, ?>) reply.get("meta")).get("errMsg")).contains("-30001"));
    }
}
