package com.lanbero.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanbero.gamesdk.common.Command.CommandMeta;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.JsonHelper;
import com.lanbero.yngl.AppActivity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.PushService;

/**
 * Starts the app as a person would (AppActivity, with the game-server stand-in up) and records
 * every script the SDK evaluates on the game's JS side.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /** Replies the JS side got, as {action, extra, meta} maps, oldest first. */
    protected final List<Map<String, Object>> jsReplies = new CopyOnWriteArrayList<>();
    /**
     * Set from setup() after the stdout hook is in place, so replies made while the activity
     * starts are recorded too.
     */
    protected AppActivity activity;
    protected org.robolectric.android.controller.ActivityController<AppActivity> app;
    private PrintStream realOut;
    /**
     * True only when this test bound FileDownloader's service; restoreOut unbinds it only then.
     */
    private boolean downloaderBound;
    /**
     * Static so that every test reuses the one service binder; see bindDownloaderService.
     */
    private static android.os.IBinder downloaderService;

    /** A CompletionHandler that keeps what it is given. */
    public static class Result<T> implements CompletionHandler<T> {
        public volatile T data;
        public volatile CommandMeta meta;
        /**
         * Counts every completed call, so a test can see a handler that answered more than once.
         */
        public volatile int calls;

        @Override
        public void completed(T data, CommandMeta meta) {
            this.data = data;
            this.meta = meta;
            calls++;
        }
    }

    @Before
    public void startApp() throws Exception {
        // The statics outlive a test, so singletons and registries are emptied first; otherwise
        // state from the last test carries over.
        reset(GameSDK.class, "instance", null);
        reset(PushService.class, "instance", null);
        ((Map<?, ?>) field(AppSDK.class, "mHandlerMap").get(null)).clear();
        ((Map<?, ?>) field(EventBus.class, "observers").get(EventBus.getInstance())).clear();
        ((Map<?, ?>) field(com.lanbero.gamesdk.common.StorageHelper.class, "mCache").get(null)).clear();
        // Starts the server before the activity, since the activity may call it while it starts.
        GameServer.start();
        // Kept so restoreOut can put the real stream back.
        realOut = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public synchronized void write(int b) {
                // Everything is still echoed, so the test output is unchanged.
                realOut.write(b);
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                // A script counts only once its whole line has been written.
                String text = line.toString();
                line.setLength(0);
                // Only scripts sent to the 'sdk' channel are taken as replies.
                if (text.startsWith("HSDK.onMessage('sdk', '")) {
                    // Cuts the 23-character prefix and the line's last three characters, then
                    // undoes the escaped quotes and backslashes.
                    String json = text.substring(23, text.length() - 3).replace("\\'", "'").replace("\\\\", "\\");
                    try {
                        jsReplies.add(JsonHelper.toMap(new JSONObject(json)));
                    } catch (Exception e) {
                        // A reply that is not JSON fails the write, so a garbled reply cannot pass
                        // unnoticed.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }, true, "UTF-8"));
        // setup() runs create, start and resume, as a user opening the app would.
        app = Robolectric.buildActivity(AppActivity.class).setup();
        activity = app.get();
    }

    @After
    public void restoreOut() {
        // Restored after every test, even a failed one, so later tests print to the real stream.
        System.setOut(realOut);
        if (downloaderBound) {
            com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        }
    }

    /** Binds FileDownloader's service for this test (see the static form). */
    protected void bindDownloaderService() {
        // Marked before binding, so the @After unbind also runs if binding throws.
        downloaderBound = true;
        bindDownloaderService(activity.getApplication());
    }

    /**
     * Robolectric binds no service by itself: hands FileDownloader's service to Android as its
     * process would. The service is made once, as its process lives on between the tests.
     */
    public static void bindDownloaderService(android.app.Application application) {
        android.content.Intent bind = new android.content.Intent(application,
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class);
        // Made only on the first call; later calls hand the same binder to the new application.
        if (downloaderService == null) {
            downloaderService = Robolectric.setupService(
                    com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class).onBind(bind);
        }
        // Without this, a bindService call for this intent would never connect.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloaderService);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void reset(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds; fails
     * after ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline: 10,000 ms from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the looper clock 10 ms, running posted and delayed work; the sleep gives other
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns once the handler has been called at least once; the fields then hold its first or
     * later answer.
     */
    protected static <T> Result<T> waitFor(Result<T> result) {
        waitFor(() -> result.calls > 0);
        return result;
    }

    /** Sends a message as the game's JS does. */
    protected static void fromJs(String json) {
        com.lanbero.gamesdk.cocos.SDKMessager.callNative("sdk", json);
    }

    /** Waits for the JS side to get a reply to this action, and gives the latest one. */
    protected Map<String, Object> jsReply(String action) {
        // Replies from before this call count too, so clear jsReplies first to wait for a new one.
        waitFor(() -> lastReply(action) != null);
        return lastReply(action);
    }

    private Map<String, Object> lastReply(String action) {
        Map<String, Object> found = null;
        // Keeps scanning, so the last matching reply wins. The list is copy-on-write, so a reply
        // added mid-scan does no harm.
        for (Map<String, Object> reply : jsReplies) {
            if (action.equals(reply.get("action"))) {
                found = reply;
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> extra(Map<String, Object> reply) {
        return (Map<String, Object>) reply.get("extra");
    }

    protected static int errCode(Map<String, Object> reply) {
        // Read as Number, since the JSON map may hold the code as an Integer or a Long.
        return ((Number) ((Map<?, ?>) reply.get("meta")).get("errCode")).intValue();
    }

    /** Makes a Result, hands it to the call, and gives it back. */
    protected static <T> Result<T> resultOf(java.util.function.Consumer<Result<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        return result;
    }
}
