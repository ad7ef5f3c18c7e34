/*
 * Stand-in routes of the real-name check (part of GameServer): the user center's account
 * real-name verification and check, and the sapi ID-card verification. A name is taken as real
 * when it is 2 to 20 Chinese characters (with · between parts) and an ID card when it passes the
 * national 18-digit rule; the user center records each verified account with its birthday.
 */
package standin;

import com.lanbero.gamesdk.plugin.recordlogin.Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealNameServer {
    public static final int CODE_MISSING = 10001;
    public static final int CODE_NOT_REAL = 10022;
    /** Birthday (yyyyMMdd) of each account verified, by uniqueId. */
    static final Map<String, String> birthdays = new ConcurrentHashMap<>();

    static void install() {
        GameServer.route("/ucenter-app-server/api/v1/account/name/verification", false, RealNameServer::verifyAccount);
        GameServer.route("/ucenter-app-server/api/v1/account/name/check", false, RealNameServer::check);
        GameServer.route("/sapi/v1/idCard/verification", false, RealNameServer::verifyIdCard);
    }

    private static Object verifyAccount(GameServer.Request request) throws GameServer.Refused {
        String uniqueId = required(request.params(), "uniqueId");
        Map<String, Object> answer = verifyIdCard(request);
        birthdays.put(uniqueId, (String) answer.get("birthDay"));
        return answer;
    }

    private static Map<String, Object> verifyIdCard(GameServer.Request request) throws GameServer.Refused {
        Map<String, Object> params = request.params();
        String name = required(params, "name");
        String idCard = required(params, "idCard");
        if (!name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") || name.length() < 2 || name.length() > 20
                || !Utils.checkIdCardValidation(idCard)) {
            throw new GameServer.Refused(CODE_NOT_REAL, "name or id card is not real");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("birthDay", Utils.getBirthDay(idCard));
        return answer;
    }

    private static Object check(GameServer.Request request) throws GameServer.Refused {
        String uniqueId = required(request.params(), "uniqueId");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("uniqueId", uniqueId);
        answer.put("isRealName", birthdays.containsKey(uniqueId));
        answer.put("birthDay", birthdays.get(uniqueId));
        return answer;
    }

    private static String required(Map<String, Object> params, String key) throws GameServer.Refused {
        Object value = params.get(key);
        if (value == null || value.toString().isEmpty()) {
            throw new GameServer.Refused(CODE_MISSING, key + " is required");
        }
        return value.toString();
    }
}
