/*
 * Stand-in routes of the game's platform server (part of GameServer): notices.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    public static final int CODE_NO_GAME = 10000;
    /** The notice the platform holds for each game id and notice type. */
    private static final Map<String, Map<String, Object>> notices = new ConcurrentHashMap<>();

    static void install() {
        GameServer.route("/capi/v1/notice/app", false, PlatformServer::notice);
    }

    /** What the operators do on the platform: publish a notice of a type for a game. */
    public static void publishNotice(String gameId, int type, String title, String content) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", gameId + "-" + type + "-" + System.nanoTime());
        notice.put("gameId", gameId);
        notice.put("type", type);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("startTime", System.currentTimeMillis());
        notice.put("status", "online");
        notices.put(gameId + "/" + type, notice);
    }

    private static Object notice(GameServer.Request request) throws GameServer.Refused {
        String gameId = request.query.get("gameId");
        if (gameId == null || gameId.isEmpty()) {
            throw new GameServer.Refused(CODE_NO_GAME, "gameId is required");
        }
        Map<String, Object> notice = notices.get(gameId + "/" + request.query.get("tp"));
        if (notice == null) {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<>(notice);
        answer.put("param1", request.query.get("p1"));
        answer.put("param2", request.query.get("p2"));
        answer.put("param3", request.query.get("p3"));
        return answer;
    }
}
