package com.lanbero.yngl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.cocos.SDKMessager;
import com.lanbero.gamesdk.plugin.htlog.HTLogReporter;
import com.lanbero.gamesdk.plugin.voice.Microphone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;

/**
 * The program's start for a person (README): runs AppActivity under Robolectric with the game
 * server stand-in up. Each line of standard input is the JSON the game's JS passes to
 * SDKMessager.callNative; each HSDK.onMessage the SDK evaluates is printed. It plays the host
 * (the clock at today's time going on in real time, FileDownloader's service, a microphone) and a
 * user who allows what the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class Play {
    public static void main(String[] args) {
        // Run through JUnitCore, so Robolectric sets up the Android environment even when started
        // from main.
        Result result = new JUnitCore().run(Play.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        GameServer.start();
        // Robolectric's clock would otherwise start at its own fixed time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application application = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, as a user allowing everything would.
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SdkTestBase.bindDownloaderService(application);
        Robolectric.buildActivity(AppActivity.class).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines send nothing but still let the app settle.
            if (!line.trim().isEmpty()) {
                SDKMessager.callNative("sdk", line);
            }
            settle(0);
        }
        // Input has ended; work due within 10 s (polls, time-outs) still gets to run before exit.
        settle(10000);
    }

    /**
     * Runs the main looper, its clock going on with real time, until nothing has come due on any
     * looper for a second and nothing is due within the given time (replies come from HTTP threads,
     * polls and time-outs are posted ahead).
     */
    private static void settle(long ahead) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long last = System.currentTimeMillis();
        long quietSince = last;
        // Runs until a whole second has passed with nothing coming due, and nothing is due within
        // the given time.
        while (last - quietSince < 1000 || dueWithin(ahead)) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Checked before running the elapsed span, so work that came due in it restarts the
            // quiet second.
            if (dueWithin(now - last)) {
                quietSince = now;
            }
            // The looper moves on by the real time just spent; with the 20 ms sleep, about 20 ms
            // each round.
            main.idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /**
     * Left out: a looper whose thread has ended (it runs nothing more), FileDownloader's service
     * looking for its pause-all mark every second, and HTLog's report task re-arming itself with
     * nothing in its queue, the last two going on for as long as the app lives.
     */
    private static boolean dueWithin(long millis) {
        long due = SystemClock.uptimeMillis() + millis;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (!looper.getThread().isAlive() || "PauseAllChecker".equals(looper.getThread().getName())) {
                continue;
            }
            // Other threads post into this queue, so it is locked while its list is walked.
            synchronized (looper.getQueue()) {
                for (Message message = ReflectionHelpers.getField(looper.getQueue(), "mMessages"); message != null;
                        message = ReflectionHelpers.getField(message, "next")) {
                    // Messages without a target are barriers, not work, and are left out.
                    if (message.getTarget() != null && message.getWhen() <= due && !idleReport(message.getCallback())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean idleReport(Runnable task) {
        // The task's outer reporter is reached through this$0, and its log queue is checked for
        // emptiness.
        return task != null && task.getClass().getEnclosingClass() == HTLogReporter.class
                && ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(task, "this$0"), "mLogQueue")).isEmpty();
    }
}
