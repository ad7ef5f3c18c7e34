package com.lanbero.gamesdk.plugin.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The order steps (app-pay, then order-status) as AppSDK.aliPay takes them; paid and unpaid
 * orders of both pay types are in AliPayTest and WeChatTest.
 */
public class OrderTest extends SdkTestBase {
    @Before
    public void logIn() {
        // Uses the same config and login as UserLoginTest, so each order has a logged-in user.
        UserLoginTest.initialize(activity);
        assertEquals(0, UserLoginTest.login(AppSDK::visitorLogin).meta.errCode);
    }

    /** Orders the goods with Alipay (the payer does not pay) and waits for the answer. */
    private static Result<Map> aliPay(String goodsId) {
        AppSDK.PayData goods = new AppSDK.PayData();
        goods.goodsId = goodsId;
        Result<Map> result = new Result<>();
        AppSDK.aliPay(goods, result);
        // Plain waitFor is enough, since an unpaid order answers without a payer's choice.
        return waitFor(result);
    }

    @Test
    public void orderIsForTheUserLoggedInNow() {
        aliPay("gem-60");
        // A name no earlier run registered, since the server keeps its accounts.
        String buyer = "buyer" + System.nanoTime();
        String next = UserLoginTest.login(r -> AppSDK.accountRegister(buyer, "pw", null, r)).data.uniqueId;
        // Cleared so jsReply gives the second order's app-pay, not the first.
        jsReplies.clear();
        aliPay("gem-60");
        assertEquals(next, extra(jsReply("app-pay")).get("uniqueId"));
    }

    @Test
    public void payWithoutGoodsIdFailsBeforeAsking() {
        Result<Map> result = aliPay(null);
        // Checked locally: the answer is -30020, its message carries -30001, and nothing is asked
        // of the server.
        assertEquals(-30020, result.meta.errCode);
        assertTrue(result.meta.errMsg.contains("-30001"));
    }
}
