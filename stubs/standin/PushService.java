/*
 * Stand-in for the push service (the real one is an outside cloud service that can't run here).
 * It gives this install a client id, keeps the alias and tags it is set, and delivers a message
 * pushed to it to the receiver.
 */
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushService {
    public interface Receiver {
        void onClientId(String clientId);

        void onMessage(String payload);
    }

    /** Results of setTags: 0 is success, each other value one rule broken. */
    public static final int TAGS_NOT_STARTED = 1;
    public static final int TAGS_EMPTY = 2;
    public static final int TAGS_TOO_MANY = 3;
    public static final int TAG_INVALID = 4;
    static final int MAX_TAGS = 200;
    static final int MAX_TAG_LENGTH = 40;

    private static PushService instance;
    private final SharedPreferences prefs;
    private Receiver receiver;
    private String clientId;
    private String alias;
    private final Set<String> tags = new LinkedHashSet<>();

    private PushService(Context context) {
        prefs = context.getSharedPreferences("standin_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushService getInstance(Context context) {
        if (instance == null) {
            instance = new PushService(context);
        }
        return instance;
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    /** Starts the service; the client id stays the same for this install. */
    public synchronized boolean start() {
        clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
        if (receiver != null) {
            receiver.onClientId(clientId);
        }
        return true;
    }

    public synchronized boolean bindAlias(String alias) {
        if (clientId == null || alias == null || alias.isEmpty()) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public synchronized boolean unbindAlias(String alias) {
        if (clientId == null || alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized int setTags(String[] newTags) {
        if (clientId == null) {
            return TAGS_NOT_STARTED;
        }
        if (newTags == null || newTags.length == 0) {
            return TAGS_EMPTY;
        }
        if (newTags.length > MAX_TAGS) {
            return TAGS_TOO_MANY;
        }
        for (String tag : newTags) {
            if (tag == null || tag.trim().isEmpty() || tag.length() > MAX_TAG_LENGTH) {
                return TAG_INVALID;
            }
        }
        tags.clear();
        for (String tag : newTags) {
            tags.add(tag);
        }
        return 0;
    }

    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }

    /** What the push server does: delivers a payload to this client, once it is started. */
    public void push(String payload) {
        Receiver target;
        synchronized (this) {
            if (clientId == null) {
                return;
            }
            target = receiver;
        }
        if (target != null) {
            target.onMessage(payload);
        }
    }
}
