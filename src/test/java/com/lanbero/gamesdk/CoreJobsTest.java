/*
 * Tests that drive the SDK's core jobs from end to end, both through AppSDK calls and through JSON
 * messages sent with fromJs. They then check the replies the game receives through jsReply, and
 * the state left in GameSDK's config, the window's views and storage. Many tests first run
 * game-init through gameInit and wait until a config exists. GameServer and PlatformServer serve
 * files and notices, and the push and analytics services record what the SDK sends them.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.NoticeInfo;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.utils.CommonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import standin.GameServer;
import standin.PlatformServer;

public class CoreJobsTest extends SdkTestBase {
    /**
     * Sends game-init the way the game's script does, with env "test", and waits until GameSDK
     * holds a config so that later calls see a game id.
     */
    private void gameInit(String gameId) {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"" + gameId + "\",\"env\":\"test\"}}");
        waitFor(() -> GameSDK.getInstance().gameConfig() != null);
    }

    @Test
    public void initializeFromJsonAppliesEachSection() {
        // One JSON string with five sections; each key lands on a named field of GameSDKConfig,
        // and the asserts below check them.
        AppSDK.initialize(activity, "{\"appConfig\":{\"gameId\":\"g7\",\"env\":1,\"channel\":\"c1\",\"oneKeyAppId\":\"ok1\"},"
                + "\"wechatConfig\":{\"wechatAppId\":\"wx1\"},"
                + "\"adConfig\":{\"adType\":1,\"adAppId\":\"gdt1\",\"preloadRewardVideoSlotIds\":[\"r1\"]},"
                + "\"trackConfig\":{\"TtTrackID\":\"1234\",\"TtAppName\":\"n1\"},"
                + "\"qqConfig\":{\"qqAppId\":\"qq1\"}}");
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        assertEquals("g7", config.GameID);
        assertEquals(1, config.env);
        assertEquals("c1", config.channel);
        assertEquals("ok1", config.OneKeyAppId);
        assertEquals("wx1", config.WeChatAppID);
        assertEquals("gdt1", config.GDTAppID);
        assertEquals("r1", config.PreloadRVSlotIDs.get(0));
        assertEquals("1234", config.TTTrackID);
        assertEquals("qq1", config.QQAppId);
        // sdkVersion is not in the input; it is filled from GameSDK.SDKVERSION.
        assertEquals(GameSDK.SDKVERSION, config.sdkVersion);
        // initialize sends game-init, whose reply reaches the game
        assertEquals(0, errCode(jsReply("game-init")));
        // the ad type chosen is the one ad calls use
        Result<Object> ad = new Result<>();
        AppSDK.showInteractionAd("s1", ad);
        waitFor(ad);
        // -20002 is the code another test here gets when no plugin takes an ad call. The message
        // naming the gdt action shows that adType 1 chose where the call was routed.
        assertEquals(-20002, ad.meta.errCode);
        assertTrue(ad.meta.errMsg.contains("gdt-show-interaction"));
    }

    @Test
    public void initializeWithConfigObjectSetsConfig() {
        AppSDKConfig appConfig = new AppSDKConfig();
        appConfig.gameID = "g8";
        appConfig.env = AppSDKConfig.AppEnv_Development;
        appConfig.requestTimeout = 5000;
        AppSDK.initialize(activity, appConfig);
        assertEquals("g8", GameSDK.getInstance().gameConfig().GameID);
        // AppEnv_Development is stored as env 2 in the game config.
        assertEquals(2, GameSDK.getInstance().gameConfig().env);
        assertEquals(5000, GameSDK.getInstance().gameConfig().RequestTimeout);
    }

    @Test
    public void deviceIdIsKeptAndRecorded() {
        gameInit("g1");
        // The id from the first game-init; get_deviceid must return the same one.
        String first = (String) extra(jsReply("game-init")).get("deviceID");
        // isHaveRecord is false before set_deviceid stores an id, and true after it, as checked
        // further down.
        assertFalse(AppSDK.isHaveRecord());
        fromJs("{\"action\":\"get_deviceid\"}");
        assertEquals(first, extra(jsReply("get_deviceid")).get("deviceID"));

        fromJs("{\"action\":\"set_deviceid\",\"extra\":{\"deviceID\":\"dev-42\"}}");
        assertEquals(0, errCode(jsReply("set_deviceid")));
        // Clears earlier replies so the next jsReply can only see the answer to the second
        // get_deviceid.
        jsReplies.clear();
        fromJs("{\"action\":\"get_deviceid\"}");
        assertEquals("dev-42", extra(jsReply("get_deviceid")).get("deviceID"));
        // A second game-init reports the stored id, so the id survives a new init.
        gameInit("g1");
        assertEquals("dev-42", extra(jsReply("game-init")).get("deviceID"));
        assertTrue(AppSDK.isHaveRecord());
        fromJs("{\"action\":\"check_device_records\"}");
        assertEquals(true, extra(jsReply("check_device_records")).get("existed"));
    }

    @Test
    public void gameInitWithoutEnvIsForRelease() {
        // env is left out of extra; the config then gets env 0, the release value.
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\"}}");
        assertEquals(0, errCode(jsReply("game-init")));
        assertEquals(0, GameSDK.getInstance().gameConfig().env);
    }

    @Test
    public void boolNeverStoredGivesTheDefault() {
        // A StorageHelper built with null as its first argument still reads, and a key never
        // stored gives the default true.
        assertTrue(new StorageHelper(null, activity).getBool("never-stored", true));
    }

    @Test
    public void noticeComesFromThePlatform() {
        gameInit("g1");
        // Publishes notice type 2 for game g1 so that the SDK's fetch has something to return.
        PlatformServer.publishNotice("g1", 2, "Maintenance", "Down at noon");
        Result<NoticeInfo> notice = waitFor(resultOf(r -> AppSDK.getNoticeInfo(2, "android", null, null, r)));
        assertEquals(0, notice.meta.errCode);
        assertEquals("Maintenance", notice.data.getTitle());
        // The param1 passed to getNoticeInfo, "android", comes back on the NoticeInfo.
        assertEquals("android", notice.data.getParam1());
    }

    @Test
    public void noticeRefusedOrMissingAnswersParamError() {
        // With an empty game id the request is refused, and the SDK answers -1000000 with the
        // message checked below.
        gameInit("");
        Result<NoticeInfo> refused = waitFor(resultOf(r -> AppSDK.getNoticeInfo(1, null, null, null, r)));
        assertEquals(-1000000, refused.meta.errCode);
        assertEquals("请求网络错误", refused.meta.errMsg);

        // A known game with no published notice gets the same code and no data.
        gameInit("g-without-notice");
        Result<NoticeInfo> none = waitFor(resultOf(r -> AppSDK.getNoticeInfo(1, null, null, null, r)));
        assertEquals(-1000000, none.meta.errCode);
        assertNull(none.data);
    }

    @Test
    public void loadingOverlayShowsAndHides() {
        // The loading overlay is a child of the decor view, so counting children before and after
        // shows it being added and removed.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        AppSDK.showLoading();
        assertEquals(0, errCode(jsReply("show_loading")));
        assertEquals(before + 1, decor.getChildCount());
        AppSDK.hideLoading();
        assertEquals(0, errCode(jsReply("hide_loading")));
        assertEquals(before, decor.getChildCount());
    }

    @Test
    public void loadingShownTwiceIsHiddenByOneHide() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        AppSDK.showLoading();
        AppSDK.showLoading();
        // A single hide after two shows brings the child count back to where it started.
        AppSDK.hideLoading();
        jsReply("hide_loading");
        assertEquals(before, decor.getChildCount());
    }

    @Test
    public void shareImageIsCopiedOnlyWithStoragePermission() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        String message = "{\"action\":\"cp_share_img_sdcard\",\"extra\":{\"filePath\":\"" + image.getAbsolutePath() + "\"}}";
        fromJs(message);
        // Without WRITE_EXTERNAL_STORAGE the copy is refused with code 10001.
        assertEquals(10001, errCode(jsReply("cp_share_img_sdcard")));

        // Grants the permission through the Robolectric shadow, then sends the same message again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        jsReplies.clear();
        fromJs(message);
        String copy = (String) extra(jsReply("cp_share_img_sdcard")).get("filePath");
        // The reply's filePath points at a copy that holds the same three bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void downloadReportsProgressThenTheFile() throws Exception {
        // Download tests bind the downloader service first.
        bindDownloaderService();
        byte[] content = "new game data".getBytes(StandardCharsets.UTF_8);
        GameServer.putFile("pack.bin", content);

        AppSDK.downloadFile(GameServer.fileUrl("pack.bin"), "pack.bin", false);
        // Progress replies also use the action start_download, so the test waits for the one whose
        // resultCode is 0, the finished download.
        waitFor(() -> jsReplies.stream().anyMatch(r -> "start_download".equals(r.get("action"))
                && Integer.valueOf(0).equals(extra(r).get("resultCode"))));
        Map<String, Object> done = jsReply("start_download");
        assertArrayEquals(content, Files.readAllBytes(new File((String) extra(done).get("filePath")).toPath()));
        // At least one reply carried resultCode 2000, the progress report before the file.
        assertTrue(jsReplies.stream().anyMatch(r -> extra(r) != null && Integer.valueOf(2000).equals(extra(r).get("resultCode"))));
    }

    @Test
    public void downloadFromJsWithoutInstallFlagIsDone() {
        bindDownloaderService();
        GameServer.putFile("js.bin", new byte[]{7});
        fromJs("{\"action\":\"start_download\",\"extra\":{\"downloadUrl\":\"" + GameServer.fileUrl("js.bin") + "\",\"saveFile\":\"js.bin\"}}");
        // The message is answered 0 at once, and a later reply with resultCode 0 marks the
        // finished download.
        assertEquals(0, errCode(jsReply("start_download")));
        waitFor(() -> Integer.valueOf(0).equals(extra(jsReply("start_download")).get("resultCode")));
    }

    @Test
    public void downloadOutsideItsFolderIsRefused() {
        // The relative path climbs out of the download folder and is answered with code 1000.
        AppSDK.downloadFile(GameServer.fileUrl("x"), "../../escape.bin", false);
        assertEquals(1000, errCode(jsReply("start_download")));
    }

    @Test
    public void rtcTokenIsSignedByTheVoiceServer() {
        gameInit("g1");
        fromJs("{\"action\":\"get_rtc_token\",\"extra\":{\"channelName\":\"room1\",\"uid\":7,\"role\":1,\"expired\":600}}");
        Map<String, Object> reply = jsReply("get_rtc_token");
        assertEquals(0, errCode(reply));
        // The reply echoes channelName and adds a token.
        assertEquals("room1", extra(reply).get("channelName"));
        assertNotNull(extra(reply).get("token"));

        jsReplies.clear();
        fromJs("{\"action\":\"get_rtc_token\",\"extra\":{\"channelName\":\"\",\"uid\":7,\"role\":1,\"expired\":600}}");
        // An empty channelName is answered 2003.
        assertEquals(2003, errCode(jsReply("get_rtc_token")));
    }

    @Test
    public void rtcTokenIsSignedForThePlayerLoggedInNow() {
        gameInit("g1");
        for (String player : new String[]{"p-a", "p-b"}) {
            jsReplies.clear();
            // Logging a player in through on_user_logined changes which player the next token is
            // signed for.
            fromJs("{\"action\":\"on_user_logined\",\"extra\":{\"userInfo\":{\"uniqueId\":\"" + player + "\"}}}");
            jsReply("on_user_logined");
            fromJs("{\"action\":\"get_rtc_token\",\"extra\":{\"channelName\":\"room1\",\"uid\":7,\"role\":1,\"expired\":600}}");
            Map<String, Object> token = extra(jsReply("get_rtc_token"));
            // The expected token is the MD5 of game id, channel, uid, role, player id and the
            // returned expireAt, joined by colons: g1:room1:7:1:p-a:<expireAt>.
            assertEquals(CommonUtil.stringToMD5("g1:room1:7:1:" + player + ":" + token.get("expireAt")), token.get("token"));
        }
    }

    @Test
    public void adCallNoPluginTakesIsAnsweredUndefinedAndHidesLoading() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        Result<Boolean> ad = new Result<>();
        // With no plugin to take the call it is answered -20002, and any loading overlay is gone
        // afterwards, so the child count drops back.
        AppSDK.showFullVideoAd("slot", ad);
        waitFor(ad);
        assertEquals(-20002, ad.meta.errCode);
        waitFor(() -> decor.getChildCount() == before);
    }

    @Test
    public void pushDeliversToListenersAndPenetrateObserver() {
        Map<String, String> got = new HashMap<>();
        AppSDK.addPushListener(new PushRecorder(got));
        // Penetrate messages are stored under their own key so they can be told apart from
        // listener messages.
        AppSDK.registerGtPenetratePush(data -> got.put("penetrate", data));
        assertTrue(AppSDK.initPush());
        // By the time initPush returns true, the listener has received a client id.
        assertNotNull(got.get("cid"));
        assertTrue(AppSDK.bindPushAlias("u1"));
        // Unbinding an alias that was never bound returns false; unbinding the bound one returns
        // true.
        assertFalse(AppSDK.unbindPushAlias("other"));
        assertTrue(AppSDK.unbindPushAlias("u1"));

        Result<Void> tags = new Result<>();
        AppSDK.setPushTags(new String[]{"vip", "cn"}, tags);
        assertEquals(0, tags.meta.errCode);
        AppSDK.setPushTags(new String[0], tags);
        // An empty tag array is answered -70002; the same Result is reused and holds the latest
        // answer.
        assertEquals(-70002, tags.meta.errCode);

        // One push reaches both the listener and the penetrate observer.
        standin.PushService.getInstance(activity).push("hello");
        assertEquals("hello", got.get("message"));
        assertEquals("hello", got.get("penetrate"));
        assertTrue(AppSDK.unregisterPenetratePush());
        // After unregisterPenetratePush the observer still holds the old value, so it received
        // nothing.
        standin.PushService.getInstance(activity).push("again");
        assertEquals("hello", got.get("penetrate"));
    }

    @Test
    public void pushAliasFollowsLoginEvents() {
        AppSDK.initPush();
        Map<String, Object> payload = new HashMap<>();
        payload.put("alias", "u9");
        // Login events on the EventBus carry the alias under the key alias; bind sets it on the
        // push service and unbind clears it to null.
        com.lanbero.gamesdk.common.foundation.EventBus.getInstance().notify("EVENT_BIND_PUSH_ALIAS", payload);
        assertEquals("u9", standin.PushService.getInstance(activity).getAlias());
        com.lanbero.gamesdk.common.foundation.EventBus.getInstance().notify("EVENT_UNBIND_PUSH_ALIAS", payload);
        assertNull(standin.PushService.getInstance(activity).getAlias());
    }

    @Test
    public void oaidFillsMiit() {
        Result<Map<String, Object>> ids = new Result<>();
        // initOaid answers 0, stores the oaid it reports in Miit, and also sets an aaid.
        AppSDK.initOaid(activity, ids);
        assertEquals(0, ids.meta.errCode);
        assertNotNull(Miit.oaid);
        assertEquals(Miit.oaid, ids.data.get("oaid"));
        assertNotNull(Miit.aaid);
    }

    @Test
    public void activityLifecycleReachesTheProcessors() {
        AppSDK.initUMeng("um-key", "c1");
        // Clears events recorded during initUMeng so that indices 0 and 1 are the pause and the
        // resume.
        standin.AnalyticsService.clear();
        app.pause();
        app.resume();
        java.util.List<standin.AnalyticsService.Event> events = standin.AnalyticsService.events("umeng");
        // Pausing then resuming must log page_end before page_start to umeng.
        assertEquals("page_end", events.get(0).name);
        assertEquals("page_start", events.get(1).name);
    }

    @Test
    public void backPressIsCompletedAndFinishesTheActivity() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Listener that records message, client id and online state into the shared map and ignores
     * the other events.
     */
    private static class PushRecorder implements com.lanbero.gamesdk.common.PushEventListener {
        private final Map<String, String> got;

        PushRecorder(Map<String, String> got) {
            this.got = got;
        }

        public void onReceiveMessageData(String msgData) { got.put("message", msgData); }
        public void onReceiveClientId(String cid) { got.put("cid", cid); }
        public void onReceiveServicePid(String pid) { }
        public void onReceiveOnlineState(boolean isOnline) { got.put("online", String.valueOf(isOnline)); }
        public void onNotificationMessageClicked(String msgInfo) { }
        public void onNotificationMessageArrived(String msgInfo) { }
        public void onReceiveCommandResult(String msgInfo) { }
    }
}
