package com.lanbero.gamesdk.plugin.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.PurchaseTrackData;
import com.lanbero.gamesdk.common.UserTrackData;
import com.lanbero.gamesdk.common.foundation.EventBus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import standin.AnalyticsService;
import standin.AnalyticsService.Event;

public class TrackerTest extends SdkTestBase {
    @Before
    public void freshEvents() {
        AnalyticsService.clear();
    }

    private void gameInit(String trackId) {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\",\"env\":\"release\""
                + (trackId == null ? "" : ",\"ttTrackID\":\"" + trackId + "\",\"ttAppName\":\"yngl\"") + "}}");
        jsReply("game-init");
    }

    private static Event lastEvent() {
        List<Event> events = AnalyticsService.events("applog");
        return events.get(events.size() - 1);
    }

    private static UserTrackData user(String uniqueId, String method) {
        UserTrackData data = new UserTrackData();
        data.uniqueId = uniqueId;
        data.method = method;
        return data;
    }

    @Test
    public void trackRegisterReachesAppLog() {
        gameInit("164001");
        AppSDK.trackRegister(user("u-1", "wechat"));
        assertEquals(0, errCode(jsReply("tt-track-register")));

        Event event = lastEvent();
        assertEquals("register", event.name);
        assertEquals("164001", event.appKey);
        assertEquals("u-1", event.user);
        assertEquals("wechat", event.params.get("method"));
        assertEquals(true, event.params.get("is_success"));
    }

    @Test
    public void trackLoginReachesAppLog() {
        gameInit("164001");
        AppSDK.trackLogin(user("u-2", "mobile"));
        assertEquals(0, errCode(jsReply("tt-track-login")));

        Event event = lastEvent();
        assertEquals("login", event.name);
        assertEquals("u-2", event.user);
        assertEquals("mobile", event.params.get("method"));
    }

    @Test
    public void trackPurchaseReachesAppLog() {
        gameInit("164001");
        PurchaseTrackData purchase = new PurchaseTrackData();
        purchase.contentType = "gem";
        purchase.contentName = "60 gems";
        purchase.contentID = "gem60";
        purchase.contentNumber = 2;
        purchase.amount = 12;
        AppSDK.trackPurchase(purchase);
        assertEquals(0, errCode(jsReply("tt-track-purchase")));

        Event event = lastEvent();
        assertEquals("purchase", event.name);
        assertEquals("gem", event.params.get("content_type"));
        assertEquals("60 gems", event.params.get("content_name"));
        assertEquals("gem60", event.params.get("content_id"));
        assertEquals(2, event.params.get("content_number"));
        assertEquals("CNY", event.params.get("currency"));
        assertEquals(12, event.params.get("amount"));
    }

    @Test
    public void aPurchaseFromJsWithoutNumberOrAmountIsTrackedWithZero() {
        gameInit("164001");
        fromJs("{\"action\":\"tt-track-purchase\",\"extra\":{\"contentType\":\"gem\",\"contentID\":\"gem60\"}}");
        assertEquals(0, errCode(jsReply("tt-track-purchase")));
        assertEquals(0, lastEvent().params.get("content_number"));
        assertEquals(0, lastEvent().params.get("amount"));
    }

    /** What UserProcessor sends after a login: the server's answer, with isNewUser. */
    private static void logined(String uniqueId, boolean isNewUser) {
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("uniqueId", uniqueId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("userInfo", userInfo);
        answer.put("isNewUser", isNewUser);
        answer.put("loginType", "user-mobile-login");
        EventBus.getInstance().notify("EVENT_USER_LOGINED", answer);
    }

    @Test
    public void loginsAreTrackedAsRegisterOrLogin() {
        gameInit("164001");
        logined("u-new", true);
        Event first = lastEvent();
        logined("u-old", false);
        Event second = lastEvent();

        assertEquals("register", first.name);
        assertEquals("u-new", first.user);
        assertEquals("Mobile", first.params.get("method"));
        assertEquals("login", second.name);
        assertEquals("u-old", second.user);
    }

    @Test
    public void withoutTrackIdNothingIsTracked() {
        gameInit(null);
        AppSDK.trackLogin(user("u-3", "mobile"));
        assertEquals(-60001, errCode(jsReply("tt-track-login")));
        logined("u-3", false);

        assertTrue(AnalyticsService.events("applog").isEmpty());
    }
}
