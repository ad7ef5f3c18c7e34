/*
 * Stand-in routes of the game's platform server (part of GameServer): the share schemes that the
 * operators publish for a game, each with an image the server serves itself.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareServer {
    private static final Map<String, List<Map<String, Object>>> schemes = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    static void install() {
        GameServer.route("/share/api/v1/scheme/all", false, ShareServer::all);
    }

    /**
     * What the operators do: publish a scheme (title, desc, type, category, position, weight,
     * shareSuccessDiff) for a game, with its image; gives the scheme as the server keeps it.
     */
    public static Map<String, Object> publishScheme(String gameID, Map<String, Object> fields, byte[] image) {
        Map<String, Object> scheme = new LinkedHashMap<>(fields);
        String id = String.valueOf(ids.incrementAndGet());
        scheme.put("id", id);
        scheme.put("gameID", gameID);
        GameServer.putFile("share-" + id + ".png", image);
        scheme.put("imageUrl", GameServer.fileUrl("share-" + id + ".png"));
        schemes.computeIfAbsent(gameID, k -> new CopyOnWriteArrayList<>()).add(scheme);
        return scheme;
    }

    private static Object all(GameServer.Request request) throws GameServer.Refused {
        Object gameID = request.params().get("gameID");
        if (gameID == null || gameID.toString().isEmpty()) {
            throw new GameServer.Refused(PlatformServer.CODE_NO_GAME, "gameID is required");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("schemes", new ArrayList<>(schemes.getOrDefault(gameID.toString(), new ArrayList<>())));
        return answer;
    }
}
