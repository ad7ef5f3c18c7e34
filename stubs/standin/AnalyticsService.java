/*
 * Stand-in for the analytics back ends that the tracking SDKs upload to (ByteDance AppLog and
 * UMeng): keeps in memory each event the SDK stand-ins send, with the app and user it is for.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsService {
    public static class Event {
        public final String sdk;
        public final String appKey;
        public final String user;
        public final String name;
        public final Map<String, Object> params;

        Event(String sdk, String appKey, String user, String name, Map<String, Object> params) {
            this.sdk = sdk;
            this.appKey = appKey;
            this.user = user;
            this.name = name;
            this.params = params;
        }
    }

    private static final List<Event> events = new CopyOnWriteArrayList<>();

    public static void send(String sdk, String appKey, String user, String name, Map<String, Object> params) {
        events.add(new Event(sdk, appKey, user, name, params));
    }

    /** The events an SDK sent, oldest first. */
    public static List<Event> events(String sdk) {
        List<Event> found = new ArrayList<>();
        for (Event event : events) {
            if (event.sdk.equals(sdk)) {
                found.add(event);
            }
        }
        return found;
    }

    public static void clear() {
        events.clear();
    }
}
