/*
 * Tests the SDK's WeChat features under Robolectric: the install check, shares, mini program
 * launch, login, payment and cached share schemes. A test usually installs a WeChat package on the
 * shadow package manager, starts the SDK through a game-init JS message carrying a WeChat app id,
 * and calls AppSDK. It then finds the intent sent to WeChat and plays WeChat's reply by creating
 * the app's entry activity and passing it a response. Each caller is caught in a Result, whose
 * calls count shows how often it was answered. Server-side state is set through PayCenterServer,
 * ShareServer and UserCenterServer.
 */
package com.lanbero.gamesdk.plugin.wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.wechat.WeChatShareData;
import com.selbeza.yngl.wxapi.WXEntryActivity;
import com.selbeza.yngl.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import standin.PayCenterServer;
import standin.ShareServer;
import standin.UserCenterServer;

public class WeChatTest extends SdkTestBase {
    /**
     * This is WeChat's Android package name; installWeChat, sentToWeChat and the install check all
     * key on it.
     */
    private static final String WECHAT = "com.tencent.mm";

    /** The game starts the SDK with its WeChat app id, as its JS does. */
    private void startWithWeChat(String gameId) {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"" + gameId + "\",\"env\":\"dev\",\"wechatAppID\":\"wx5e1a0c\"}}");
        jsReply("game-init");
    }

    /** WeChat on the device, as its package shows itself (with the screen that takes payments). */
    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        // The pay entry class name is carried as application meta-data, so the ApplicationInfo
        // needs its own Bundle.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The request the SDK sent WeChat. */
    private Intent sentToWeChat() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The loop skips started activities that have no component or that belong to another
        // package; it returns null when nothing was sent to WeChat, which the tests assert
        // against.
        while (intent != null && (intent.getComponent() == null || !WECHAT.equals(intent.getComponent().getPackageName()))) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** WeChat answers by starting the app's entry activity. */
    static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        ((IWXAPIEventHandler) Robolectric.buildActivity(entry).create().get()).onResp(resp);
    }

    private static byte[] png(int color) {
        // The image is an 8 by 8 ARGB bitmap filled with one color and compressed to PNG at
        // quality 100.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File pngFile() throws Exception {
        // Every call uses the same name in the cache directory, so a later call overwrites the
        // earlier file.
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(0xff3366cc));
        }
        return file;
    }

    @Test
    public void isWxAppInstalledFollowsTheDevice() {
        startWithWeChat("g-wx");
        // The check follows the package manager at call time: installing WeChat after the SDK has
        // started turns it true without a restart.
        assertFalse(AppSDK.isWxAppInstalled());
        installWeChat();
        assertTrue(AppSDK.isWxAppInstalled());
    }

    @Test
    public void sharesAndMiniProgramWithoutWeChatAnswerNotInstalled() throws Exception {
        startWithWeChat("g-wx");
        String path = pngFile().getPath();
        String base64 = Base64.encodeToString(png(0xff00aa00), Base64.NO_WRAP);
        Result<Map> text = new Result<>();
        Result<Map> image = new Result<>();
        Result<Map> imagePath = new Result<>();
        Result<Map> url = new Result<>();
        Result<Map> urlByPath = new Result<>();
        Result<Map> byBase64 = new Result<>();
        Result<Map> miniProgram = new Result<>();
        AppSDK.wechatTextShare("come play", "menu", 0, text);
        AppSDK.wechatImgShare(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "menu", 0, image);
        AppSDK.wechatImgPathShare(path, "menu", 1, imagePath);
        AppSDK.wechatUrlShare("https://game.example/invite", "menu", "Invite", "Join me", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, url);
        AppSDK.wechatUrlShareByPath("https://game.example/invite", "menu", "Invite", "Join me", path, 0, urlByPath);
        waitFor(image);
        AppSDK.wechatImgShareByBase64(base64, 0, byBase64);
        AppSDK.launchMiniProgram("gh_7d1c", "pages/index", AppSDK.Mini_Program_Type_Release, miniProgram);
        // With no WeChat installed, each of the six shares is answered with META_CODE_WX_ERROR,
        // and the mini program gets its own jump error.
        for (Result<Map> share : new Result[]{text, image, imagePath, url, urlByPath, byBase64}) {
            assertEquals(Consts.META_CODE_WX_ERROR, waitFor(share).meta.errCode);
        }
        assertEquals(Consts.META_CODE_WX_JUMP_ERROR, waitFor(miniProgram).meta.errCode);
    }

    @Test
    public void aShareGoesToWeChatAndItsAnswerCompletesIt() {
        installWeChat();
        startWithWeChat("g-wx");
        Result<Map> text = new Result<>();
        AppSDK.wechatTextShare("come play", "menu", SendMessageToWX.Req.WXSceneTimeline, text);
        assertTrue(sentToWeChat() != null);
        // The intent has reached WeChat, but the caller is not answered until WeChat's reply comes
        // through the entry activity.
        assertEquals(0, text.calls);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(WXEntryActivity.class, resp);
        assertEquals(0, waitFor(text).meta.errCode);

        Result<Map> cancelled = new Result<>();
        AppSDK.wechatTextShare("come play", "menu", SendMessageToWX.Req.WXSceneSession, cancelled);
        // The same response object is reused with only its errCode changed, and the second caller
        // must get that code as it is.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(WXEntryActivity.class, resp);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, waitFor(cancelled).meta.errCode);

        Result<Map> miniProgram = new Result<>();
        AppSDK.launchMiniProgram("gh_7d1c", "pages/index", AppSDK.Mini_Program_Type_Release, miniProgram);
        // Unlike a share, a mini program launch is answered with 0 with no reply from WeChat.
        assertEquals(0, waitFor(miniProgram).meta.errCode);
    }

    /** A device's PNG encoder ignores quality; Robolectric's stores a quality-100 PNG unpacked, too big a thumb for WeChat. */
    @Implements(Bitmap.class)
    public static class DevicePng extends ShadowLegacyBitmap {
        @Implementation
        @Override
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            // Only PNG is given quality 50; every other format keeps the caller's quality.
            return super.compress(format, format == Bitmap.CompressFormat.PNG ? 50 : quality, stream);
        }
    }

    @Test
    @Config(shadows = DevicePng.class)
    public void aCancelledImagePathOrUrlShareAnswersItsCallerOnce() throws Exception {
        installWeChat();
        startWithWeChat("g-wx");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Result<Map> imagePath = new Result<>();
        AppSDK.wechatImgPathShare(pngFile().getPath(), "menu", 0, imagePath);
        weChatAnswers(WXEntryActivity.class, resp);
        Result<Map> url = new Result<>();
        AppSDK.wechatUrlShare("https://game.example/invite", "menu", "Invite", "Join me", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, url);
        weChatAnswers(WXEntryActivity.class, resp);
        for (Result<Map> share : new Result[]{imagePath, url}) {
            assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, waitFor(share).meta.errCode);
            // Each caller gets exactly one answer, although both the image path share and the url
            // share build a thumbnail and both replies are cancels.
            assertEquals(1, share.calls);
        }
    }

    @Test
    public void aFailedShareAnswersItsCallerAndTheNextShareGetsItsOwn() {
        installWeChat();
        startWithWeChat("g-wx");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        Result<Map> failed = new Result<>();
        AppSDK.wechatTextShare("come play", "menu", 0, failed);
        weChatAnswers(WXEntryActivity.class, resp);
        assertEquals(BaseResp.ErrCode.ERR_COMM, waitFor(failed).meta.errCode);
        // A share after a failure must get its own answer, which shows the failure left nothing
        // pending that could swallow the next reply.
        Result<Map> next = new Result<>();
        AppSDK.wechatTextShare("come play", "menu", 0, next);
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(WXEntryActivity.class, resp);
        assertEquals(0, waitFor(next).meta.errCode);
    }

    @Test
    public void wechatLoginEndsInTheUserOfTheCodeWeChatGives() {
        installWeChat();
        startWithWeChat("g-wx");
        // The user center is set to map WeChat code wxcode-41 to a user on platform app-we, and
        // the reply below carries that code.
        UserCenterServer.grant("app-we", "wxcode-41", "o6_player41");
        Result<UserInfo> login = new Result<>();
        AppSDK.wechatLogin(login);
        assertTrue(sentToWeChat() != null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode-41";
        weChatAnswers(WXEntryActivity.class, resp);
        assertEquals(0, waitFor(login).meta.errCode);
        // The platform comes from the mapping granted above, so the login was resolved through the
        // server with WeChat's code.
        assertEquals("app-we", login.data.loginPlatform);
        assertTrue(login.data.uniqueId != null);
    }

    @Test
    public void wechatLoginWithoutWeChatOrCancelledAnswersItsError() {
        startWithWeChat("g-wx");
        Result<UserInfo> noWeChat = new Result<>();
        AppSDK.wechatLogin(noWeChat);
        assertEquals(Consts.META_CODE_WX_ERROR, waitFor(noWeChat).meta.errCode);

        installWeChat();
        Result<UserInfo> cancelled = new Result<>();
        AppSDK.wechatLogin(cancelled);
        assertTrue(sentToWeChat() != null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(WXEntryActivity.class, resp);
        // For login, ERR_USER_CANCEL becomes the SDK's own META_CODE_WX_USER_CANCEL, while shares
        // pass ERR_USER_CANCEL through unchanged.
        assertEquals(Consts.META_CODE_WX_USER_CANCEL, waitFor(cancelled).meta.errCode);
    }

    /** Waits for the answer, moving the clock on so delayed work (order-status retries, timeouts) comes due. */
    public static <T> Result<T> waitMovingClock(Result<T> result) {
        waitFor(() -> {
            // Each poll runs the main looper over 100 ms of shadowed time, so posted retries and
            // time-outs run without waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return result.calls > 0;
        });
        return result;
    }

    /**
     * Logs in a visitor and asserts that it succeeded before paying; it returns the order taken
     * from the extra of the app-pay JS message and asserts that an intent reached WeChat.
     */
    private Map<String, Object> payingWithWeChat(String goodsId, Result<Map> result) {
        installWeChat();
        startWithWeChat("g-pay");
        Result<UserInfo> visitor = new Result<>();
        AppSDK.visitorLogin(visitor);
        assertEquals(0, waitFor(visitor).meta.errCode);
        AppSDK.PayData goods = new AppSDK.PayData();
        goods.goodsId = goodsId;
        AppSDK.wxPay(goods, result);
        Map<String, Object> order = extra(jsReply("app-pay"));
        assertTrue(sentToWeChat() != null);
        return order;
    }

    @Test
    public void wxPayGoesFromWeChatsAnswerToThePaidOrder() {
        Result<Map> paid = new Result<>();
        Map<String, Object> order = payingWithWeChat("gem-60", paid);
        // The order is marked paid before WeChat's OK arrives, so the status check that follows
        // the reply finds it paid.
        PayCenterServer.markPaid((String) order.get("orderId"));
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(WXPayEntryActivity.class, resp);
        assertEquals(0, waitMovingClock(paid).meta.errCode);
        assertEquals(true, paid.data.get("success"));
        // The answer names the same orderId that the app-pay message carried.
        assertEquals(order.get("orderId"), paid.data.get("orderId"));
    }

    @Test
    public void wxPayThatWeChatNeverAnswersAsksTheOrderAndUnpaidAnswersItsError() {
        Result<Map> unpaid = new Result<>();
        payingWithWeChat("gem-60", unpaid);
        // Pausing and resuming with no reply from WeChat is a return without an answer; the SDK
        // then asks for the order's status, and the order was never marked paid.
        AppSDK.pause(activity);
        AppSDK.resume(activity);
        assertEquals(Consts.META_CODE_ORDER_GET_STATUS_FAIL, waitMovingClock(unpaid).meta.errCode);
        // Besides the caller's error, a wx-pay message goes to JS with
        // META_CODE_WX_PAY_NEED_CHECK.
        assertEquals(Consts.META_CODE_WX_PAY_NEED_CHECK, errCode(jsReply("wx-pay")));
    }

    @Test
    public void getWxShareDataGivesTheServersSchemesWithCachedImages() throws Exception {
        startWithWeChat("g-share");
        byte[] image = png(0xffffcc00);
        Map<String, Object> fields = new HashMap<>();
        fields.put("title", "Come play");
        fields.put("desc", "Beat my score");
        fields.put("weight", 10);
        ShareServer.publishScheme("g-share", fields, image);
        Result<WeChatShareData> result = new Result<>();
        AppSDK.getWxShareData(result);
        assertEquals(0, waitFor(result).meta.errCode);
        // The one published scheme is found under the key "0" of the origin data.
        JSONObject scheme = new JSONObject(result.data.getOriginData()).getJSONObject("0");
        assertEquals("Come play", scheme.getString("title"));
        // The weight was put as an int and comes back as the string "10".
        assertEquals("10", scheme.getString("weight"));
        File cached = new File(scheme.getString("imagePath"));
        // The image path is given before all of its bytes are written, so the test waits for the
        // full length.
        waitFor(() -> cached.length() == image.length);
        assertArrayEquals(image, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void aShareImageCutOffMidwayIsNotKeptAsCached() throws Exception {
        startWithWeChat("g-cut");
        // Port 0 takes any free port; this local server serves the scheme's image.
        java.net.ServerSocket images = new java.net.ServerSocket(0);
        java.util.concurrent.CountDownLatch cut = new java.util.concurrent.CountDownLatch(1);
        new Thread(() -> {
            try (java.net.Socket socket = images.accept()) {
                // The chunked response announces a chunk of hex 400 (1024) bytes but sends only
                // the three bytes PNG, so the download stalls in the middle of the chunk.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG".getBytes());
                // The connection stays open until the test has seen the cached file; the latch
                // then ends it and cuts the download short.
                cut.await();
            } catch (Exception ignored) {
            }
        }).start();
        // publishScheme returns a map whose imageUrl entry is pointed here at the local server.
        ShareServer.publishScheme("g-cut", new HashMap<>(), png(0)).put("imageUrl", "http://127.0.0.1:" + images.getLocalPort() + "/a.png");
        Result<WeChatShareData> result = new Result<>();
        AppSDK.getWxShareData(result);
        File cached = new File(new JSONObject(waitFor(result).data.getOriginData()).getJSONObject("0").getString("imagePath"));
        waitFor(cached::exists);
        cut.countDown();
        // After the cut, the partly written file is removed rather than kept as a cached image.
        waitFor(() -> !cached.exists());
        images.close();
    }
}
