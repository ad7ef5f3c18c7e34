/*
 * Stand-in routes of the game's user center (part of GameServer): visitors (one per device),
 * accounts and their passwords, mobile, one-key (carrier ticket, standin.CarrierAuth) and
 * third-party (WeChat, Google, QQ) logins, the verify codes it sends by SMS and the login
 * tokens it issues, all kept in memory.
 */
package standin;

import com.lanbero.gamesdk.plugin.appsdk.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public class UserCenterServer {
    public static final int CODE_USER_NOT_EXIST = 10004;
    public static final int CODE_VERIFY_CODE_ERROR = 10013;
    public static final int CODE_PASSWORD_ERROR = 10016;
    public static final int CODE_USER_EXIST = 10024;
    public static final int CODE_BAD_TP = 400;
    private static final String BASE = "/ucenter-app-server/api/";
    /** The field holding the third party's login credential, per login tp. */
    private static final Map<String, String> CREDENTIAL = Map.of("app-we", "code", "app-google", "idToken", "app-qq", "qqAccessToken");
    /** userInfo of each user, by uniqueId. */
    static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** uniqueId by login identity: "account:" + number, "app-visitor:" + deviceId, tp + ":" + openId. */
    private static final Map<String, String> identities = new ConcurrentHashMap<>();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The verify code sent to an account for a use, by account + "/" + verifyCodeTp. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** openId of each credential a third party issued, by tp + ":" + credential. */
    private static final Map<String, String> grants = new ConcurrentHashMap<>();
    /** The one-key sign-in app id of each game, by gameId, to redeem its tickets with the carrier. */
    private static final Map<String, String> oneKeyApps = new ConcurrentHashMap<>();

    static void install() {
        GameServer.route(BASE + "v1/login/token", false, request -> tokenLogin(request.params()));
        GameServer.route(BASE + "v3/login", true, request -> login(request.params()));
        GameServer.route(BASE + "v1/login/account/number/register", false, request -> register(request.params()));
        GameServer.route(BASE + "v1/login/account/number/resetPass", false, request -> resetPass(request.params()));
        GameServer.route(BASE + "v1/login/account/number/getbackPass", false, request -> getbackPass(request.params()));
        GameServer.route(BASE + "v1/login/verify/code", false, request -> sendVerifyCode(request.params()));
    }

    /** What WeChat, Google or QQ does when its user agrees to log in: issues a credential for the user's openId. */
    public static void grant(String tp, String credential, String openId) {
        grants.put(tp + ":" + credential, openId);
    }

    /** What the operators set up for a game: the app id its one-key sign-in tickets are issued to. */
    public static void setOneKeyApp(String gameId, String appId) {
        oneKeyApps.put(gameId, appId);
    }

    /** The verify code last sent by SMS to the account for this use (login, register, resetPass), or null. */
    public static String sentVerifyCode(String account, String verifyCodeTp) {
        return codes.get(account + "/" + verifyCodeTp);
    }

    static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static Object login(Map<String, Object> p) throws GameServer.Refused {
        String tp = str(p, "tp");
        String identity;
        if ("app-visitor".equals(tp)) {
            identity = tp + ":" + str(p, "deviceId");
        } else if ("app-pwd".equals(tp)) {
            identity = "account:" + str(p, "accountNum");
            if (!identities.containsKey(identity)) {
                throw new GameServer.Refused(CODE_USER_NOT_EXIST, "account does not exist");
            }
            if (!Objects.equals(passwords.get(identities.get(identity)), str(p, "accountPassword"))) {
                throw new GameServer.Refused(CODE_PASSWORD_ERROR, "wrong password");
            }
        } else if ("app-mobile".equals(tp)) {
            useVerifyCode(str(p, "mobile"), "login", str(p, "smsCode"));
            identity = "account:" + str(p, "mobile");
        } else if ("app-one-key-mobile".equals(tp)) {
            String mobile = CarrierAuth.redeem(oneKeyApps.get(str(p, "gameId")), str(p, "ticket"));
            if (mobile == null) {
                throw new GameServer.Refused(CODE_VERIFY_CODE_ERROR, "invalid ticket");
            }
            identity = "account:" + mobile;
        } else if (CREDENTIAL.containsKey(tp)) {
            String openId = grants.get(tp + ":" + str(p, CREDENTIAL.get(tp)));
            if (openId == null || ("app-qq".equals(tp) && !openId.equals(str(p, "qqOpenId")))) {
                throw new GameServer.Refused(CODE_VERIFY_CODE_ERROR, "invalid " + CREDENTIAL.get(tp));
            }
            identity = tp + ":" + openId;
        } else {
            throw new GameServer.Refused(CODE_BAD_TP, "unknown tp " + tp);
        }
        boolean isNewUser = !identities.containsKey(identity);
        if (isNewUser) {
            newUser(identity, p);
        }
        String uniqueId = identities.get(identity);
        users.get(uniqueId).put("loginPlatform", tp);
        return loginData(uniqueId, isNewUser);
    }

    private static Object tokenLogin(Map<String, Object> p) {
        String uniqueId = tokens.get(String.valueOf(p.get("token")));
        return uniqueId == null ? Map.of("needLogin", true) : loginData(uniqueId, false);
    }

    private static Object register(Map<String, Object> p) throws GameServer.Refused {
        String account = str(p, "accountNum");
        if (identities.containsKey("account:" + account)) {
            throw new GameServer.Refused(CODE_USER_EXIST, "account exists");
        }
        if (Utils.isMobile(account)) {
            useVerifyCode(account, "register", str(p, "verifyCode"));
        }
        String uniqueId = newUser("account:" + account, p);
        passwords.put(uniqueId, str(p, "accountPassword"));
        users.get(uniqueId).put("loginPlatform", "app-pwd");
        return loginData(uniqueId, true);
    }

    private static Object resetPass(Map<String, Object> p) throws GameServer.Refused {
        String uniqueId = str(p, "uniqueId");
        if (!users.containsKey(uniqueId)) {
            throw new GameServer.Refused(CODE_USER_NOT_EXIST, "user does not exist");
        }
        if (!Objects.equals(passwords.get(uniqueId), str(p, "accountOldPassword"))) {
            throw new GameServer.Refused(CODE_PASSWORD_ERROR, "wrong password");
        }
        passwords.put(uniqueId, str(p, "accountNewPassword"));
        return new LinkedHashMap<>();
    }

    private static Object getbackPass(Map<String, Object> p) throws GameServer.Refused {
        String account = str(p, "accountNum");
        String uniqueId = identities.get("account:" + account);
        if (uniqueId == null) {
            throw new GameServer.Refused(CODE_USER_NOT_EXIST, "account does not exist");
        }
        useVerifyCode(account, str(p, "verifyCodeTp"), str(p, "verifyCode"));
        passwords.put(uniqueId, str(p, "accountPassword"));
        return new LinkedHashMap<>();
    }

    /** Sends (keeps) a new six-digit code for the account and use. */
    private static Object sendVerifyCode(Map<String, Object> p) throws GameServer.Refused {
        String account = str(p, "accountNum");
        String tp = str(p, "verifyCodeTp");
        boolean exists = identities.containsKey("account:" + account);
        if ("register".equals(tp) && exists) {
            throw new GameServer.Refused(CODE_USER_EXIST, "account exists");
        }
        if ("resetPass".equals(tp) && !exists) {
            throw new GameServer.Refused(CODE_USER_NOT_EXIST, "account does not exist");
        }
        codes.put(account + "/" + tp, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
        return new LinkedHashMap<>();
    }

    /** A code works once, for the account and use it was sent for. */
    private static void useVerifyCode(String account, String tp, String code) throws GameServer.Refused {
        if (!codes.remove(account + "/" + tp, code)) {
            throw new GameServer.Refused(CODE_VERIFY_CODE_ERROR, "wrong verify code");
        }
    }

    private static String newUser(String identity, Map<String, Object> p) {
        String uniqueId = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> userInfo = new ConcurrentHashMap<>();
        userInfo.put("uniqueId", uniqueId);
        userInfo.put("userName", identity.startsWith("account:") ? identity.substring(8) : "player" + uniqueId.substring(0, 6));
        userInfo.put("deviceId", String.valueOf(p.get("deviceId")));
        userInfo.put("authed", false);
        userInfo.put("isRealName", false);
        users.put(uniqueId, userInfo);
        identities.put(identity, uniqueId);
        return uniqueId;
    }

    /** A new token for the user, with what the client reads after a login. */
    private static Object loginData(String uniqueId, boolean isNewUser) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uniqueId);
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> userInfo = new LinkedHashMap<>(users.get(uniqueId));
        userInfo.put("birthDay", RealNameServer.birthdays.getOrDefault(uniqueId, ""));
        userInfo.put("isRealName", RealNameServer.birthdays.containsKey(uniqueId));
        data.put("userInfo", userInfo);
        data.put("token", token);
        data.put("isNewUser", isNewUser);
        data.put("openRealName", false);
        return data;
    }
}
