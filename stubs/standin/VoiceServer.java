/*
 * Stand-in routes of the game's speech server (part of GameServer): chat-room tokens and the
 * signs of speech recognitions.
 */
package standin;

import com.lanbero.gamesdk.common.utils.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VoiceServer {
    public static final int CODE_NO_CHANNEL = 20001;
    public static final int CODE_NO_SOURCE = 20002;
    /** The key the server holds for the speech recognition service; it never leaves the server. */
    private static final byte[] SPEECH_SECRET_KEY = "standin-speech-secret".getBytes(StandardCharsets.UTF_8);
    /** The player (uniqueId) the last speech sign was asked for. */
    private static volatile Object lastSignedFor;

    static void install() {
        GameServer.route("/speech-recognize-server/api/v1/chat_room/tokenSign", true, VoiceServer::tokenSign);
        GameServer.route("/speech-recognize-server/api/v1/speech/sign", true, VoiceServer::speechSign);
    }

    public static Object lastSignedFor() {
        return lastSignedFor;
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

    /** Signs the request the recognition SDK will send: HMAC-SHA1 of source with the key, Base64. */
    private static Object speechSign(GameServer.Request request) throws GameServer.Refused {
        Object source = request.params().get("source");
        if (source == null || source.toString().isEmpty()) {
            throw new GameServer.Refused(CODE_NO_SOURCE, "source is required");
        }
        lastSignedFor = request.params().get("uniqueId");
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SPEECH_SECRET_KEY, "HmacSHA1"));
            answer.put("sign", Base64.getEncoder().encodeToString(mac.doFinal(source.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }
}
