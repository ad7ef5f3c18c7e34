package com.lanbero.gamesdk.plugin.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import standin.AnalyticsService;
import standin.AnalyticsService.Event;

public class UMengTest extends SdkTestBase {
    @Before
    public void freshEvents() {
        AnalyticsService.clear();
    }

    private static Event lastEvent() {
        List<Event> events = AnalyticsService.events("umeng");
        return events.get(events.size() - 1);
    }

    @Test
    public void initUMengStartsCountingPages() {
        AppSDK.initUMeng("um-key-pages", "huawei");
        AppSDK.pause(activity);
        AppSDK.resume(activity);

        Event event = lastEvent();
        assertEquals("page_start", event.name);
        assertEquals("um-key-pages", event.appKey);
        assertEquals(activity.getClass().getName(), event.params.get("page"));
    }

    @Test
    public void gameInitWithUMengAppIdStartsUMeng() {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"env\":\"release\",\"umengAppId\":\"um-key-2\",\"umengChannel\":\"vivo\"}}");
        jsReply("game-init");
        AppSDK.umengEvent("enter_game", null, 0, new Result<Void>());

        assertEquals("um-key-2", lastEvent().appKey);
    }

    @Test
    public void umengEventIsReportedWithItsDuration() {
        AppSDK.initUMeng("um-key-1", "huawei");
        Map<String, String> attributes = new HashMap<>();
        attributes.put("stage", "3");
        Result<Void> result = new Result<>();
        AppSDK.umengEvent("clear_stage", attributes, 95, result);

        assertEquals(0, waitFor(result).meta.errCode);
        Event event = lastEvent();
        assertEquals("clear_stage", event.name);
        assertEquals("3", event.params.get("stage"));
        assertEquals(95, event.params.get("duration"));
    }

    @Test
    public void negativeDurationReportsNone() {
        AppSDK.initUMeng("um-key-1", "huawei");
        Result<Void> result = new Result<>();
        AppSDK.umengEvent("open_bag", new HashMap<String, String>(), -1, result);

        assertEquals(0, waitFor(result).meta.errCode);
        assertEquals("open_bag", lastEvent().name);
        assertFalse(lastEvent().params.containsKey("duration"));
    }

    @Test
    public void getUMengDeviceInfoGivesTheDeviceId() {
        Result<Map> result = new Result<>();
        AppSDK.getUMengDeviceInfo(result);
        Map device = waitFor(result).data;
        assertEquals(0, result.meta.errCode);
        assertFalse(((String) device.get("deviceID")).isEmpty());
        assertTrue(device.containsKey("mac"));
    }
}
