/*
 * Stand-in routes of the game's speech server (part of GameServer): chat-room tokens.
 */
package standin;

import com.lanbero.gamesdk.common.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class VoiceServer {
    public static final int CODE_NO_CHANNEL = 20001;

    static void install() {
        GameServer.route("/speech-recognize-server/api/v1/chat_room/tokenSign", true, VoiceServer::tokenSign);
    }

    private static Object tokenSign(GameServer.Request request) throws GameServer.Refused {
        Map<String, Object> params = request.params();
        Object channelName = params.get("channelName");
        if (channelName == null || channelName.toString().isEmpty()) {
            throw new GameServer.Refused(CODE_NO_CHANNEL, "channelName is required");
        }
        long expireAt = System.currentTimeMillis() / 1000 + ((Number) params.get("expired")).longValue();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("channelName", channelName);
        answer.put("uid", params.get("uid"));
        answer.put("expireAt", expireAt);
        answer.put("token", CommonUtil.stringToMD5(params.get("gameId") + ":" + channelName + ":"
                + params.get("uid") + ":" + params.get("role") + ":" + params.get("uniqueId") + ":" + expireAt));
        return answer;
    }
}
