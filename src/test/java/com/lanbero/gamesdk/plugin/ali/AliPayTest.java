/*
 * Checks Alipay payments after a game-init from JS and a visitor login. Before a paid or cancelled
 * case, PayTask.payerChooses is given the order subject and the outcome. AppSDK.aliPay or the JS
 * ali-pay action then places the order, and the test reads the errCode and data that the callback
 * or the JS reply carries. The last case also checks that closing the web pay page after the
 * payment has ended adds no second reply.
 */
package com.lanbero.gamesdk.plugin.ali;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.plugin.wechat.WeChatTest;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AliPayTest extends SdkTestBase {
    @Before
    public void startAndLogIn() {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g-ali\",\"env\":\"dev\"}}");
        jsReply("game-init");
        Result<UserInfo> visitor = new Result<>();
        AppSDK.visitorLogin(visitor);
        // Each payment test runs as a logged-in visitor, so a non-zero errCode here means the
        // login failed, not the payment.
        assertEquals(0, waitFor(visitor).meta.errCode);
    }

    private static Result<Map> aliPay(String goodsId) {
        AppSDK.PayData goods = new AppSDK.PayData();
        goods.goodsId = goodsId;
        Result<Map> result = new Result<>();
        AppSDK.aliPay(goods, result);
        return WeChatTest.waitMovingClock(result);
    }

    @Test
    public void aliPayThePayerPaysGoesOnToThePaidOrder() {
        PayTask.payerChooses("subject=gem-120", PayTask.PAID);
        Result<Map> paid = aliPay("gem-120");
        assertEquals(0, paid.meta.errCode);
        assertEquals(true, paid.data.get("success"));
        assertEquals("aliPay", paid.data.get("payType"));
    }

    @Test
    public void aliPayUnpaidOrCancelledAnswersItsError() {
        // No outcome is set for gem-60, and the test expects META_CODE_ALI_PAY_FAIL for it.
        assertEquals(Consts.META_CODE_ALI_PAY_FAIL, aliPay("gem-60").meta.errCode);
        PayTask.payerChooses("subject=gem-30", PayTask.CANCELLED);
        assertEquals(Consts.META_CODE_ALI_PAY_CANCEL, aliPay("gem-30").meta.errCode);
    }

    /** Alipay's web pay page, which closes once its payment ends. */
    public static class H5PayActivity extends android.app.Activity {
    }

    @Test
    public void aWebPaymentThatEndsAndClosesItsPageAnswersOnce() {
        PayTask.payerChooses("subject=gem-9", PayTask.PAID);
        fromJs("{\"action\":\"ali-pay\",\"extra\":{\"orderInfo\":\"subject=gem-9\"}}");
        assertEquals(0, errCode(jsReply("ali-pay")));
        // The page is built and destroyed only after the reply has come, so any reply caused by
        // its closing would show in the count below.
        Robolectric.buildActivity(H5PayActivity.class).setup().destroy();
        assertEquals(1, jsReplies.stream().filter(reply -> "ali-pay".equals(reply.get("action"))).count());
    }
}
