/*
 * Stand-in routes of the game's log server (part of GameServer): the batches of HT logs the SDK
 * posts, and the activation record it posts (signed) at each SDK init. Both are kept in memory.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
    public static final int CODE_NO_LOGS = 10100;
    private static final List<Map<String, Object>> batches = new CopyOnWriteArrayList<>();
    private static final List<Map<String, Object>> activations = new CopyOnWriteArrayList<>();

    static void install() {
        GameServer.route("/htlog/api/v1/log", false, LogServer::log);
        GameServer.route("/wxlog/api/v1/log/app/promptly", true, LogServer::activate);
    }

    /** The batches received, oldest first, each as sent: {platformId, distinctId, ..., logs}. */
    public static List<Map<String, Object>> batches() {
        return new ArrayList<>(batches);
    }

    /** Every log of every batch, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> logs() {
        List<Map<String, Object>> logs = new ArrayList<>();
        for (Map<String, Object> batch : batches) {
            logs.addAll((List<Map<String, Object>>) batch.get("logs"));
        }
        return logs;
    }

    public static List<Map<String, Object>> activations() {
        return new ArrayList<>(activations);
    }

    public static void clear() {
        batches.clear();
        activations.clear();
    }

    private static Object log(GameServer.Request request) throws GameServer.Refused {
        Map<String, Object> batch = request.params();
        if (!(batch.get("logs") instanceof List) || ((List<?>) batch.get("logs")).isEmpty()) {
            throw new GameServer.Refused(CODE_NO_LOGS, "logs are required");
        }
        batches.add(batch);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", ((List<?>) batch.get("logs")).size());
        return answer;
    }

    private static Object activate(GameServer.Request request) throws GameServer.Refused {
        activations.add(request.params());
        return null;
    }
}
