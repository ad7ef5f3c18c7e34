/*
 * Checks that HTLog events reach LogServer. A game-init from JS sets the game id, version, channel
 * and whether logging is on. Logs then come in through AppSDK.reportLog, AppSDK.reportLogs, JS
 * messages or EventBus events the SDK listens to, and batchWith idles the main looper until
 * LogServer holds a batch with the wanted event. Each test starts from a cleared server and with
 * HTLogProcessor's static registration flag, account id and force flag reset, since static state
 * outlives a single test. Asserts read each batch's header fields and each log's property and
 * extra maps.
 */
package com.lanbero.gamesdk.plugin.htlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.wechat.WechatLogUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import standin.AnalyticsService;
import standin.LogServer;

public class HTLogTest extends SdkTestBase {
    @Before
    public void freshLogs() throws Exception {
        // isEventRegister is private, so it is reset through reflection; being static, it would
        // otherwise keep its value from an earlier test.
        Field registered = HTLogProcessor.class.getDeclaredField("isEventRegister");
        registered.setAccessible(true);
        registered.set(null, false);
        HTLogProcessor.USER_ACCOUNT_ID = null;
        HTLogProcessor.isForce = false;
        LogServer.clear();
    }

    private void gameInit(boolean enableLog) {
        // isEnableLog goes in as a JSON boolean. The release env and taptap channel show up later
        // in the logs' extra and in the activation.
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\",\"gameVersion\":\"2.0\",\"channel\":\"taptap\","
                + "\"env\":\"release\",\"isEnableLog\":" + enableLog + "}}");
        jsReply("game-init");
    }

    /** Drives the reporter's timer until the server holds a batch with a log of this name. */
    private Map<String, Object> batchWith(String eventName) {
        waitFor(() -> {
            // Each check first moves the main looper on by 100 ms so the reporter's timer can
            // fire. waitFor adds its own idling and gives up after ten seconds.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return findBatch(eventName) != null;
        });
        return findBatch(eventName);
    }

    private static Map<String, Object> findBatch(String eventName) {
        // Gives the first batch on the server with a log of this name, or null when no batch has
        // one.
        for (Map<String, Object> batch : LogServer.batches()) {
            if (log(batch, eventName) != null) {
                return batch;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> log(Map<String, Object> batch, String eventName) {
        // Gives the first log with this event name in the batch, or null.
        for (Map<String, Object> log : (List<Map<String, Object>>) batch.get("logs")) {
            if (eventName.equals(log.get("eventName"))) {
                return log;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> part(Map<String, Object> log, String name) {
        return (Map<String, Object>) log.get(name);
    }

    private static HTLog htLog(String eventName, String key, Object value) {
        HTLog log = new HTLog();
        // logType 2 and eventType track are the same values the log sent from JS below comes out
        // with.
        log.logType = 2;
        log.eventType = "track";
        log.eventName = eventName;
        log.property = new HashMap<>();
        log.property.put(key, value);
        return log;
    }

    @Test
    public void reportLogAndReportLogsReachTheServerInABatch() {
        gameInit(true);
        AppSDK.reportLog(htLog("level_up", "level", 7));
        // Three logs come from two calls, and the test expects all three in the batch that holds
        // level_up.
        AppSDK.reportLogs(Arrays.asList(htLog("buy", "item", "sword"), htLog("sell", "item", "axe")));

        Map<String, Object> batch = batchWith("level_up");
        assertEquals("app-sdk", batch.get("logSource"));
        assertEquals("g1", batch.get("gameId"));
        assertEquals("2.0", batch.get("gameVersion"));
        assertNotNull(batch.get("clientInfo"));
        Map<String, Object> levelUp = log(batch, "level_up");
        assertEquals(7, part(levelUp, "property").get("level"));
        assertEquals("track", levelUp.get("eventType"));
        assertNotNull(levelUp.get("logId"));
        assertTrue(((Number) levelUp.get("timestamp")).longValue() > 0);
        // The SDK adds #os and game_channel to the log's extra; the game set only the property.
        assertEquals("android", part(levelUp, "extra").get("#os"));
        assertEquals("taptap", part(levelUp, "extra").get("game_channel"));
        assertEquals("sword", part(log(batch, "buy"), "property").get("item"));
        assertEquals("axe", part(log(batch, "sell"), "property").get("item"));
    }

    @Test
    public void reportLogPostFromJsReachesTheServer() {
        gameInit(true);
        fromJs("{\"action\":\"report_log_post\",\"extra\":{\"eventType\":\"track\",\"eventName\":\"open_shop\","
                + "\"logType\":0,\"property\":{\"shop\":\"weapons\"},\"extra\":{\"from\":\"menu\"}}}");
        assertEquals(0, errCode(jsReply("report_log_post")));

        Map<String, Object> log = log(batchWith("open_shop"), "open_shop");
        // The JS message sent logType 0, yet the logged entry has logType 2.
        assertEquals(2, log.get("logType"));
        assertEquals("weapons", part(log, "property").get("shop"));
        assertEquals("menu", part(log, "extra").get("from"));
        assertEquals("android", part(log, "extra").get("#os"));
    }

    @Test
    public void setUserAccountIdIsSentWithTheNextBatch() {
        gameInit(true);
        AppSDK.setUserAccountId("acc-42");
        // setUserAccountId also sends a user_account_id reply to JS with errCode 0.
        assertEquals(0, errCode(jsReply("user_account_id")));

        AppSDK.reportLog(htLog("after_account", "k", "v"));
        Map<String, Object> batch = batchWith("after_account");
        // The account id goes into the batch header, and isForce stays false as freshLogs left it.
        assertEquals("acc-42", batch.get("accountId"));
        assertEquals(false, batch.get("isForce"));
    }

    @Test
    public void logsAreKeptBackWhileLoggingIsOff() {
        gameInit(false);
        // Logged while logging is off, so it must never reach the server, even after logging is
        // turned on.
        AppSDK.reportLog(htLog("while_off", "k", "v"));
        gameInit(true);
        AppSDK.reportLog(htLog("while_on", "k", "v"));

        batchWith("while_on");
        assertNull(findBatch("while_off"));
        // Only the second init's log: the first was made while logging was off.
        assertEquals(1, LogServer.logs().stream().filter(l -> "sdk_init".equals(l.get("eventName"))).count());
    }

    @Test
    public void sdkInitIsLoggedAndTheDeviceActivated() {
        gameInit(true);

        Map<String, Object> init = log(batchWith("sdk_init"), "sdk_init");
        assertEquals("track", init.get("eventType"));
        // Activations reach the server apart from the batches, so they are waited for on their
        // own.
        waitFor(() -> !LogServer.activations().isEmpty());
        Map<String, Object> activation = LogServer.activations().get(0);
        // The activation carries logType 1000, the channel and the os at its top level, not in an
        // extra map.
        assertEquals(1000, activation.get("logType"));
        assertEquals("taptap", activation.get("game_channel"));
        assertEquals("android", activation.get("#os"));
    }

    @Test
    public void loginAndLogoutAreLogged() {
        gameInit(true);
        // What UserProcessor sends after a login: the server's answer, plus the login type.
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("uniqueId", "u-1");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("userInfo", userInfo);
        answer.put("token", "t-1");
        answer.put("isNewUser", true);
        answer.put("loginType", "user-mobile-login");
        // The asserts below expect is_new in the property to come from isNewUser, and login_type
        // in extra to come from loginType.
        EventBus.getInstance().notify("EVENT_USER_LOGINED", answer);
        // ... and after a logout: the device and account ids.
        Map<String, Object> logout = new HashMap<>();
        logout.put("dId", "d-1");
        logout.put("pId", "u-1");
        // dId and pId come out in the logout log's extra as distinctId and accountId.
        EventBus.getInstance().notify("EVENT_USER_LOGOUT", logout);

        Map<String, Object> batch = batchWith("sdk_login");
        Map<String, Object> login = log(batch, "sdk_login");
        assertEquals(true, part(login, "property").get("is_new"));
        assertEquals("taptap", part(login, "property").get("channel"));
        assertEquals("user-mobile-login", part(login, "extra").get("login_type"));
        Map<String, Object> out = log(batch, "sdk_logout");
        assertEquals("d-1", part(out, "extra").get("distinctId"));
        assertEquals("u-1", part(out, "extra").get("accountId"));
    }

    @Test
    public void loginTheGameReportsIsTrackedAndLogged() {
        // With ttTrackID and ttAppName in the init, a JS login is expected both as the last applog
        // event on AnalyticsService, with the user id, and as an sdk_login log.
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\",\"env\":\"release\",\"isEnableLog\":true,"
                + "\"ttTrackID\":\"164001\",\"ttAppName\":\"yngl\"}}");
        jsReply("game-init");
        fromJs("{\"action\":\"on_user_logined\",\"extra\":{\"userInfo\":{\"uniqueId\":\"u-js-1\"},\"token\":\"tok-1\"}}");
        assertEquals(0, errCode(jsReply("on_user_logined")));

        // Read as soon as the JS reply has come, so the event has to be tracked by then.
        List<AnalyticsService.Event> events = AnalyticsService.events("applog");
        assertEquals("login", events.get(events.size() - 1).name);
        assertEquals("u-js-1", events.get(events.size() - 1).user);
        assertNotNull(log(batchWith("sdk_login"), "sdk_login"));
    }

    @Test
    public void payStartAndEndAreLogged() {
        gameInit(true);
        // What AliProcessor sends around an Alipay payment.
        Map<String, Object> start = new HashMap<>();
        start.put("payType", "aliPay");
        EventBus.getInstance().notify("EVENT_PAY_START", start);
        Map<String, Object> end = new HashMap<>();
        end.put("payType", "aliPay");
        end.put("payStatus", "success");
        EventBus.getInstance().notify("EVENT_PAY_END", end);

        Map<String, Object> batch = batchWith("sdk_pay_start");
        assertEquals("aliPay", part(log(batch, "sdk_pay_start"), "extra").get("payType"));
        assertEquals("success", part(log(batch, "sdk_pay_end"), "extra").get("payStatus"));
        assertEquals("aliPay", part(log(batch, "sdk_pay_end"), "extra").get("payType"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void shareStartAndEndAreLogged() {
        gameInit(true);
        WechatLogUtils.sdkShareStart("menu");
        WechatLogUtils.sdkShareEnd("Come play", "http://img/1.png", "menu", "link", -2, "end");

        // Start and end are expected as the last two logs of the batch holding sdk_share, with
        // begin before end.
        List<Map<String, Object>> logs = (List<Map<String, Object>>) batchWith("sdk_share").get("logs");
        Map<String, Object> start = part(logs.get(logs.size() - 2), "property");
        assertEquals("begin", start.get("event_step"));
        assertEquals("menu", start.get("share_from"));
        Map<String, Object> end = part(logs.get(logs.size() - 1), "property");
        assertEquals("end", end.get("event_step"));
        assertEquals("Come play", end.get("share_content_title"));
        assertEquals("link", end.get("share_content_type"));
        // Start and end run back to back, and share_use_time is expected to be 0.
        assertEquals(0, end.get("share_use_time"));
        // The -2 passed to sdkShareEnd comes back as event_state.
        assertEquals(-2, end.get("event_state"));
    }

    @Test
    public void weChatLoginResultIsLogged() {
        gameInit(true);
        // What WXEntryActivity sends when WeChat answers the login.
        Map<String, String> result = new HashMap<>();
        result.put("wx_state", "ok");
        result.put("wx_code", "code-9");
        EventBus.getInstance().notify("EVENT_WECHAT_LOGIN_RESULT", result);

        // wx_state and wx_code are copied into the log's extra unchanged.
        Map<String, Object> log = log(batchWith("sdk_wxcode_login"), "sdk_wxcode_login");
        assertEquals("ok", part(log, "extra").get("wx_state"));
        assertEquals("code-9", part(log, "extra").get("wx_code"));
    }

    @Test
    public void oneKeyStepsAreLogged() {
        gameInit(true);
        // What OneKeyProcessor sends: the auth page opened, the login failed, the page closed,
        // the user chose another way.
        Map<String, Object> opened = new HashMap<>();
        opened.put("success", true);
        EventBus.getInstance().notify("EVENT_ONEKEY_START", opened);
        Map<String, Object> failed = new HashMap<>();
        failed.put("success", false);
        EventBus.getInstance().notify("EVENT_ONEKEY_LOGIN", failed);
        // Close and other go with a null payload; the test only checks that their logs exist.
        EventBus.getInstance().notify("EVENT_ONEKEY_CLOSE", null);
        EventBus.getInstance().notify("EVENT_ONEKEY_OTHER", null);

        // All four logs are expected in the one batch that holds sdk_one_key_start.
        Map<String, Object> batch = batchWith("sdk_one_key_start");
        assertEquals(true, part(log(batch, "sdk_one_key_start"), "extra").get("success"));
        assertEquals(false, part(log(batch, "sdk_one_key_login"), "extra").get("success"));
        assertNotNull(log(batch, "sdk_one_key_close"));
        assertNotNull(log(batch, "sdk_one_key_other"));
    }
}
