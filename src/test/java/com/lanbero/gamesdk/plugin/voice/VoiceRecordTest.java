/*
 * Drives the SDK's voice recording against the Microphone shadow and checks interim and final
 * replies, the time limit, an early stop, timer threads ending, the sign request for the current
 * player and the permission path. Each test starts with RECORD_AUDIO granted and the SDK
 * initialized. The record helper starts a recording and blocks until the microphone is first read,
 * and tests move the shadowed clock so that silence flows and timers come due.
 */
package com.lanbero.gamesdk.plugin.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.AppSDKConfig;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.VoiceServer;

@Config(shadows = Microphone.class)
public class VoiceRecordTest extends SdkTestBase {
    @Before
    public void initialize() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppSDKConfig config = new AppSDKConfig();
        config.gameID = "g1";
        config.env = AppSDKConfig.AppEnv_Development;
        AppSDK.initialize(activity, config);
    }

    /** Starts a recording and waits until the microphone is being read. */
    private static List<Map> record(int maxLengthMS) {
        // The SDK's callback may append while the test thread reads the list, so it is a
        // copy-on-write list.
        List<Map> replies = new CopyOnWriteArrayList<>();
        // The flag is cleared first so that the wait below ends on this recording's own first
        // read, not on a read left from an earlier recording.
        Microphone.listening = false;
        AppSDK.startVoiceRecord(maxLengthMS, (data, meta) -> replies.add(data));
        waitFor(() -> Microphone.listening);
        return replies;
    }

    private static boolean has(List<Map> replies, int end) {
        // An end value of 0 marks interim text and 1 the final reply; Integer.equals also copes
        // with a reply that has no end key.
        return replies.stream().anyMatch(reply -> Integer.valueOf(end).equals(reply.get("end")));
    }

    @Test
    public void startThenStopGivesTheCallerInterimAndFinalTextAndTheNextStartItsOwn() {
        List<Map> first = record(10000);
        // One second of clock lets the microphone return a second of silence, after which an
        // interim reply is awaited.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        waitFor(() -> has(first, 0));
        AppSDK.stopVoiceRecord();
        waitFor(() -> has(first, 1));
        Map last = first.get(first.size() - 1);
        assertEquals(1, last.get("end"));
        assertEquals(0, last.get("code"));
        assertEquals("", last.get("resultText"));
        jsReply("stop_recorder");
        int firstCount = first.size();

        List<Map> second = record(10000);
        AppSDK.stopVoiceRecord();
        waitFor(() -> has(second, 1));
        // The first callback got nothing more, so the second recording's replies went only to its
        // own caller.
        assertEquals(firstCount, first.size());
    }

    @Test
    public void theSignIsAskedForThePlayerLoggedInNow() {
        for (String player : new String[]{"p-a", "p-b"}) {
            jsReplies.clear();
            // Players log in one after another through the JS message, so the sign request must
            // use the current uniqueId and not the first one.
            fromJs("{\"action\":\"on_user_logined\",\"extra\":{\"userInfo\":{\"uniqueId\":\"" + player + "\"}}}");
            jsReply("on_user_logined");
            List<Map> replies = record(10000);
            assertEquals(player, VoiceServer.lastSignedFor());
            AppSDK.stopVoiceRecord();
            waitFor(() -> has(replies, 1));
        }
    }

    @Test
    public void aTimeLimitEndsTheRecordingByItself() {
        long start = SystemClock.uptimeMillis();
        List<Map> replies = record(2000);
        waitFor(() -> {
            // Each poll moves the clock 25 ms, so the 2000 ms limit is reached in steps and
            // elapsed is measured in shadowed time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(25));
            return has(replies, 1);
        });
        long elapsed = SystemClock.uptimeMillis() - start;
        // the limit, before the 5 s of silence that would end it too
        assertTrue("ended after " + elapsed + " ms", elapsed >= 2000 && elapsed < 5000);
        jsReply("stop_recorder");
    }

    @Test
    public void aStopRightAfterTheStartEndsTheRecording() {
        long start = SystemClock.uptimeMillis();
        List<Map> replies = new CopyOnWriteArrayList<>();
        // This test does not use record(), because the stop comes before any read and waiting on
        // the listening flag could then hang.
        AppSDK.startVoiceRecord(10000, (data, meta) -> replies.add(data));
        AppSDK.stopVoiceRecord();
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(25));
            return has(replies, 1);
        });
        long elapsed = SystemClock.uptimeMillis() - start;
        assertTrue("ended after " + elapsed + " ms", elapsed < 5000);
    }

    private static long liveLoopers() {
        // A timer thread left behind by a recording shows up here as an extra live looper.
        return ShadowLooper.getAllLoopers().stream().filter(l -> l.getThread().isAlive()).count();
    }

    @Test
    public void recordingsStoppedOrTimedOutLeaveNoTimerThread() {
        long before = liveLoopers();
        List<Map> stopped = record(10000);
        AppSDK.stopVoiceRecord();
        waitFor(() -> has(stopped, 1));
        jsReply("stop_recorder");
        List<Map> timed = record(1000);
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(25));
            return has(timed, 1);
        });
        // A count back at or below the one taken before both recordings means that each
        // recording's timer thread has ended.
        waitFor(() -> liveLoopers() <= before);
    }

    @Test
    public void withoutMicrophonePermissionTheCallerGetsItsError() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Result<Map> result = new Result<>();
        AppSDK.startVoiceRecord(10000, result);
        waitFor(result);
        // With RECORD_AUDIO denied, the caller gets code 1000 as a final reply, and the SDK asked
        // the activity for that permission.
        assertEquals(1000, result.data.get("code"));
        assertEquals(1, result.data.get("end"));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void afterAStartWithoutPermissionTheNextCallerGetsItsOwnRecording() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Result<Map> denied = waitFor(resultOf(result -> AppSDK.startVoiceRecord(10000, result)));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<Map> second = record(10000);
        AppSDK.stopVoiceRecord();
        waitFor(() -> has(second, 1));
        // The denied caller was answered once; the second recording's replies did not reach it.
        assertEquals(1, denied.calls);
        jsReply("stop_recorder");
    }
}
