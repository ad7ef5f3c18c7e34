/*
 * Drives the user-center part of AppSDK against UserCenterServer. Each test initializes the SDK
 * with game id yngl, calls a facade method with a Result, and waits on the main looper for its
 * callback. It then checks the errCode, the UserInfo given and what AppSDK.getUserInfo holds
 * afterwards. Verify codes and WeChat codes are read from or granted on UserCenterServer, and some
 * cases go in as JS messages through fromJs and read the JS reply.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.foundation.EventBus;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.UserCenterServer;

public class UserLoginTest extends SdkTestBase {
    @Before
    public void initSdk() {
        initialize(activity);
    }

    /** What the game does at start: its config for the SDK. */
    static void initialize(Activity activity) {
        AppSDKConfig config = new AppSDKConfig();
        config.gameID = "yngl";
        config.requestTimeout = 5000;
        AppSDK.initialize(activity, config);
    }

    /** Calls a login of the facade and waits for its answer. */
    static Result<UserInfo> login(Consumer<Result<UserInfo>> facadeCall) {
        Result<UserInfo> result = new Result<>();
        facadeCall.accept(result);
        // waitFor returns once the callback has been called at least once, running the main looper
        // meanwhile, and fails after ten seconds.
        return waitFor(result);
    }

    /** Calls a facade method that answers with meta only, and gives its errCode. */
    private static int errCodeOf(Consumer<Result<Void>> facadeCall) {
        Result<Void> result = new Result<>();
        facadeCall.accept(result);
        return waitFor(result).meta.errCode;
    }

    /** A name (or mobile number) no earlier test registered: the server keeps its accounts. */
    private static String fresh(String prefix) {
        // Appends the last nine decimal digits of System.nanoTime, zero-padded: for nanoTime
        // 12345678901234 the suffix is 678901234, so fresh("13") gives an 11-character string of
        // digits.
        return prefix + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /**
     * Registers a fresh account with this password and returns its name. The tests rely on the
     * account then being the current user, as getUserInfo shows.
     */
    private static String registered(String password) {
        String name = fresh("player");
        assertEquals(0, login(r -> AppSDK.accountRegister(name, password, null, r)).meta.errCode);
        return name;
    }

    /** The step wechatLogin ends in, sent as JS does, with a code WeChat issued; more adds to the extra. */
    private Map<String, Object> weChatCodeLogin(String more) {
        String code = fresh("wx-code");
        // Grants the code on UserCenterServer for the app-we platform with a fresh openid, so each
        // call gives a different user.
        UserCenterServer.grant("app-we", code, fresh("openid"));
        // more is pasted after tp inside extra, so it has to begin with a comma, as in
        // ",\"forceSwitchUser\":true".
        fromJs("{\"action\":\"user-codelogin\",\"extra\":{\"code\":\"" + code + "\",\"tp\":\"app-we\"" + more + "}}");
        return jsReply("user-codelogin");
    }

    private static String uniqueId() {
        return AppSDK.getUserInfo().uniqueId;
    }

    @Test
    public void visitorLogin() {
        Result<UserInfo> login = login(AppSDK::visitorLogin);
        assertEquals(0, login.meta.errCode);
        assertNotNull(login.data.uniqueId);
        assertEquals(login.data.uniqueId, uniqueId());
        assertEquals("app-visitor", login.data.loginPlatform);
    }

    @Test
    public void accountRegisterThenAccountLogin() {
        String name = fresh("player");
        Result<UserInfo> register = login(r -> AppSDK.accountRegister(name, "pw-1", null, r));
        assertEquals(0, register.meta.errCode);
        // Drops the session first, so the account login below is a real login and not the user
        // already current.
        AppSDK.clearUserData();
        Result<UserInfo> login = login(r -> AppSDK.accountLogin(name, "pw-1", r));
        assertEquals(0, login.meta.errCode);
        assertEquals(register.data.uniqueId, login.data.uniqueId);
        assertEquals(login.data.uniqueId, uniqueId());
    }

    @Test
    public void mobileLoginWithSentCode() {
        String mobile = fresh("13");
        assertEquals(0, errCodeOf(r -> AppSDK.sendVerifyCode(mobile, AppSDK.VERIFYCODE_LOGIN_TYPE, r)));
        // UserCenterServer keeps the code it sent for this mobile and purpose;
        // VERIFYCODE_LOGIN_TYPE is recorded as "login".
        String code = UserCenterServer.sentVerifyCode(mobile, "login");
        Result<UserInfo> login = login(r -> AppSDK.mobileLogin(mobile, code, r));
        assertEquals(0, login.meta.errCode);
        assertEquals(login.data.uniqueId, uniqueId());
    }

    @Test
    public void resetAccountPassword() {
        String name = registered("old-pw");
        // Runs on the user just registered, who is still logged in, so only the old and new
        // passwords are given.
        assertEquals(0, errCodeOf(r -> AppSDK.resetAccountPassword("old-pw", "new-pw", r)));
        assertEquals(0, login(r -> AppSDK.accountLogin(name, "new-pw", r)).meta.errCode);
    }

    @Test
    public void nextLoginGivesTheRealNameCheckAndItsBirthday() {
        SystemClock.setCurrentTimeMillis(1749600000000L); // 2025: the ID's birth date is past
        String name = registered("pw");
        assertFalse(AppSDK.getUserInfo().isRealName);
        Result<Boolean> bind = new Result<>();
        AppSDK.bindUserRealNameAuth("李小明", "110101201203010021", bind);
        assertTrue(waitFor(bind).data);
        // The ID number must not appear in any logged message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("110101201203010021")));
        AppSDK.clearUserData();
        UserInfo again = login(r -> AppSDK.accountLogin(name, "pw", r)).data;
        assertEquals("20120301", again.birthday);
        assertTrue(again.isRealName);
    }

    @Test
    public void retrieveAccountPassword() {
        String name = registered("lost-pw");
        // Retrieval runs with nobody logged in: the code goes to the account name under
        // VERIFYCODE_RESETPWD_TYPE and is recorded as "resetPass".
        AppSDK.clearUserData();
        assertEquals(0, errCodeOf(r -> AppSDK.sendVerifyCode(name, AppSDK.VERIFYCODE_RESETPWD_TYPE, r)));
        String code = UserCenterServer.sentVerifyCode(name, "resetPass");
        assertEquals(0, errCodeOf(r -> AppSDK.retrieveAccountPassword(name, code, "found-pw", r)));
        assertEquals(0, login(r -> AppSDK.accountLogin(name, "found-pw", r)).meta.errCode);
    }

    @Test
    public void tryLoginWithStoredToken() {
        String visitor = login(AppSDK::visitorLogin).data.uniqueId;
        // tryLogin uses the token the visitor login stored and must land on the same user.
        Result<UserInfo> again = login(AppSDK::tryLogin);
        assertEquals(0, again.meta.errCode);
        assertEquals(visitor, again.data.uniqueId);
    }

    @Test
    public void codeLoginWithWeChatCode() {
        Map<String, Object> reply = weChatCodeLogin("");
        assertEquals(0, errCode(reply));
        assertEquals(extra(reply).get("uniqueId"), uniqueId());
    }

    @Test
    public void switchUserToTheSameAccount() {
        String visitor = login(AppSDK::visitorLogin).data.uniqueId;
        assertEquals(0, errCodeOf(r -> AppSDK.switchUser(visitor, r)));
        assertEquals(visitor, uniqueId());
    }

    /** A code login that may not force the change keeps its user aside until switch-user names it. */
    @Test
    public void switchUserToAnotherAccountAfterUnforcedLogin() {
        registered("pw");
        String first = uniqueId();
        Map<String, Object> reply = weChatCodeLogin("");
        // With a user already logged in and no forceSwitchUser, the test expects -10003 with the
        // new user's uniqueId in extra, while the current user stays as it was.
        assertEquals(-10003, errCode(reply));
        String second = (String) extra(reply).get("uniqueId");
        assertEquals(first, uniqueId());

        // An id the code login did not return gives -20001. The held id succeeds and is also what
        // tryLogin restores afterwards.
        assertEquals(-20001, errCodeOf(r -> AppSDK.switchUser("someone-else", r)));
        assertEquals(0, errCodeOf(r -> AppSDK.switchUser(second, r)));
        assertEquals(second, uniqueId());
        assertEquals(second, login(AppSDK::tryLogin).data.uniqueId);
    }

    @Test
    public void forcedCodeLoginChangesUserAtOnce() {
        registered("pw");
        // With forceSwitchUser true, the same code login answers 0 and the new user becomes
        // current.
        Map<String, Object> reply = weChatCodeLogin(",\"forceSwitchUser\":true");
        assertEquals(0, errCode(reply));
        assertEquals(extra(reply).get("uniqueId"), uniqueId());
    }

    @Test
    public void getUserInfoAndImei() {
        // getIMEI is expected to give the ANDROID_ID set here in secure settings.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertNull(AppSDK.getUserInfo());
        String visitor = login(AppSDK::visitorLogin).data.uniqueId;
        assertEquals(visitor, AppSDK.getUserInfo().uniqueId);
        assertEquals("a1b2c3d4", AppSDK.getIMEI());
    }

    @Test
    public void clearUserDataLogsOut() {
        AtomicReference<Map> logout = new AtomicReference<>();
        // Listens before the login so that the logout event fired by clearUserData is caught; its
        // payload carries the user's id under pId.
        EventBus.getInstance().on("EVENT_USER_LOGOUT", event -> logout.set(event.payload));
        String visitor = login(AppSDK::visitorLogin).data.uniqueId;
        AppSDK.clearUserData();
        assertNull(AppSDK.getUserInfo());
        assertEquals(visitor, logout.get().get("pId"));
        // tryLogin then answers -10002, the same code it gives when no login has happened.
        assertEquals(-10002, login(AppSDK::tryLogin).meta.errCode);
    }

    @Test
    public void onUserLoginedFromJs() {
        AtomicReference<Map> logined = new AtomicReference<>();
        EventBus.getInstance().on("EVENT_USER_LOGINED", event -> logined.set(event.payload));
        // A user and token from the JS side become the current user, and the token is passed on in
        // the EVENT_USER_LOGINED payload.
        fromJs("{\"action\":\"on_user_logined\",\"extra\":{\"userInfo\":{\"uniqueId\":\"js-user\"},\"token\":\"js-token\"}}");
        assertEquals(0, errCode(jsReply("on_user_logined")));
        assertEquals("js-user", uniqueId());
        assertEquals("js-token", logined.get().get("token"));
    }

    @Test
    public void deviceInfoFromJs() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "e5f6");
        fromJs("{\"action\":\"get-devie-info\"}");
        Map<String, Object> info = extra(jsReply("get-devie-info"));
        assertEquals("yngl", info.get("gameId"));
        assertEquals("e5f6", info.get("androidId"));
        assertEquals("android", info.get("#os"));
    }

    @Test
    public void localChecksAnswerWithoutAsking() {
        // Expected codes are -10000 for an empty name or a null password, and -10101 for a
        // register name of the shape fresh("13") makes. A password reset with nobody logged in
        // gives -10102, and tryLogin with no stored token gives -10002.
        assertEquals(-10000, login(r -> AppSDK.accountLogin("", "pw", r)).meta.errCode);
        assertEquals(-10000, login(r -> AppSDK.accountRegister("name", null, null, r)).meta.errCode);
        assertEquals(-10101, login(r -> AppSDK.accountRegister(fresh("13"), "pw", null, r)).meta.errCode);
        assertEquals(-10102, errCodeOf(r -> AppSDK.resetAccountPassword("a", "b", r)));
        assertEquals(-10002, login(AppSDK::tryLogin).meta.errCode);
    }

    @Test
    public void serverRefusalReachesTheCallerWithTheServerCode() {
        String name = registered("right-pw");
        // The server's refusal code for a wrong password, 10016, reaches the callback as errCode
        // and is positive, unlike the SDK's own codes.
        assertEquals(10016, login(r -> AppSDK.accountLogin(name, "wrong-pw", r)).meta.errCode);
    }

    @Test
    public void tokenTheServerNoLongerKnowsNeedsLogin() {
        // Stores a token UserCenterServer does not know, so tryLogin answers -10001 rather than
        // -10002.
        fromJs("{\"action\":\"on_user_logined\",\"extra\":{\"userInfo\":{\"uniqueId\":\"old\"},\"token\":\"forgotten\"}}");
        jsReply("on_user_logined");
        assertEquals(-10001, login(AppSDK::tryLogin).meta.errCode);
    }
}
