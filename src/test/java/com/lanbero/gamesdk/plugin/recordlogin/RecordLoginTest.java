package com.lanbero.gamesdk.plugin.recordlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.GameSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.RealNameAuthListener;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.RealNameServer;

/**
 * The plugin's classes are instrumented (robolectric.properties), so their
 * System.currentTimeMillis() reads Robolectric's clock, which the tests set and advance.
 */
public class RecordLoginTest extends SdkTestBase {
    private static final String ADULT_ID = "110101199003074514";
    private static final String MINOR_ID = "110101201203010021";
    /** ADULT_ID with a wrong check digit. */
    private static final String BAD_ID = "110101199003074515";

    /** Warnings the listener got, as "status:msg". */
    private final List<String> warnings = new CopyOnWriteArrayList<>();
    private final List<String> authedBirthdays = new CopyOnWriteArrayList<>();
    private volatile boolean listenerHandlesWarnings = true;

    @Before
    public void initGame() {
        setClock(10);
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\",\"env\":\"release\"}}");
        jsReply("game-init");
        AppSDK.setRealNameAuthListener(new RealNameAuthListener() {
            @Override
            public boolean onWarning(int status, String msg) {
                warnings.add(status + ":" + msg);
                return listenerHandlesWarnings;
            }

            @Override
            public void onUserAuthed(String birthDay) {
                authedBirthdays.add(birthDay);
            }
        });
    }

    /** Sets the clock to a Wednesday (2025-06-11) at the hour given; it only goes forward. */
    private static void setClock(int hourOfDay) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, Calendar.JUNE, 11, hourOfDay, 0, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
    }

    private StorageHelper storage() {
        return new StorageHelper(GameSDK.getInstance().gameConfig(), activity);
    }

    /** The user a login left in storage. */
    private void storeUser(String uniqueId, String birthday) {
        Map<String, Object> user = new HashMap<>();
        user.put("uniqueId", uniqueId);
        user.put("authed", true);
        user.put("birthDay", birthday);
        storage().setStorage("__app_sdk_UserInfo", user);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Class<T> type) {
        return (T) find((ViewGroup) activity.getWindow().getDecorView(), type);
    }

    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = type.isInstance(child) ? child
                    : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private RealNameView waitForRealNameView() {
        waitFor(() -> find(RealNameView.class) != null);
        return find(RealNameView.class);
    }

    private static void submitRealName(RealNameView view, String name, String idCard) {
        type(view, R.id.rlogin_rn_et_realname, name);
        type(view, R.id.rlogin_rn_et_idcard, idCard);
        View submit = view.findViewById(R.id.rlogin_rn_btn_submit);
        (submit.isShown() ? submit : view.findViewById(R.id.rlogin_rn_btn_submit2)).performClick();
    }

    private Result<UserInfo> logIn(String user, String password) {
        Result<UserInfo> result = new Result<>();
        AppSDK.recordLoginShow(0, new String[]{"", user + ":pw-" + user}, result);
        LoginView login = find(LoginView.class);
        assertNotNull(login);
        type(login, R.id.rlogin_et_username, user);
        type(login, R.id.rlogin_et_psw, password);
        login.findViewById(R.id.rlogin_btn_login).performClick();
        return result;
    }

    @Test
    public void recordLoginShowLogsInListedUserOnceRealNamed() {
        Result<UserInfo> result = logIn("tester", "wrong");
        assertEquals("账号或密码错误", latestAlert());
        assertEquals(0, result.calls);
        assertNull(find(RealNameView.class));

        LoginView login = find(LoginView.class);
        type(login, R.id.rlogin_et_psw, "pw-tester");
        login.findViewById(R.id.rlogin_btn_login).performClick();
        submitRealName(waitForRealNameView(), "张三", ADULT_ID);
        waitFor(result);
        assertEquals(0, result.meta.errCode);
        assertEquals("tester", result.data.uniqueId);
        assertEquals("19900307", result.data.birthday);
        assertNull(find(LoginView.class));
        assertNull(find(RealNameView.class));

        // the second login of that user goes straight in
        Result<UserInfo> again = waitFor(logIn("tester", "pw-tester"));
        assertEquals("tester", again.data.uniqueId);
        assertNull(find(RealNameView.class));
    }

    @Test
    public void recordLoginShowRefusesMinorAtNight() {
        setClock(23);
        Result<UserInfo> result = logIn("kid", "pw-kid");
        submitRealName(waitForRealNameView(), "李小明", MINOR_ID);
        assertEquals(8100, waitFor(result).meta.errCode);
    }

    @Test
    public void showRealNameViewVerifiesAtServerAndTellsListener() {
        storeUser("u-show", null);
        Result<Boolean> shown = new Result<>();
        AppSDK.showRealNameView(shown);
        RealNameView view = waitForRealNameView();
        assertTrue(view.findViewById(R.id.rlogin_rn_btn_close).isShown());
        submitRealName(view, "张三", ADULT_ID);
        assertTrue(waitFor(shown).data);
        waitFor(() -> find(RealNameView.class) == null);
        assertEquals(List.of("19900307"), authedBirthdays);
        assertTrue(checkUserRealNameAuth());

        // an authed user is not asked again
        assertTrue(waitFor(resultOf(AppSDK::showRealNameView)).data);
        assertNull(find(RealNameView.class));
    }

    @Test
    public void showRealNameViewStaysOnRefusalAndCloseAnswersFalse() {
        assertEquals(-80001, waitFor(resultOf(AppSDK::showRealNameView)).meta.errCode);

        storeUser("u-close", null);
        Result<Boolean> shown = new Result<>();
        AppSDK.showRealNameView(shown);
        RealNameView view = waitForRealNameView();
        submitRealName(view, "Zhang San", ADULT_ID);
        waitFor(() -> "实名认证失败，请填写真实信息".equals(latestAlert()));
        assertTrue(view.isShown());

        view.findViewById(R.id.rlogin_rn_btn_close).performClick();
        assertFalse(waitFor(shown).data);
        assertTrue(authedBirthdays.isEmpty());
    }

    @Test
    public void checkAndBindUserRealNameAuth() {
        storeUser("u-bind", null);
        assertFalse(checkUserRealNameAuth());
        Result<Boolean> bind = new Result<>();
        AppSDK.bindUserRealNameAuth("张三", ADULT_ID, bind);
        assertTrue(waitFor(bind).data);
        assertTrue(checkUserRealNameAuth());
    }

    /** What the server says of the stored user. */
    private static boolean checkUserRealNameAuth() {
        Result<Boolean> check = waitFor(resultOf(AppSDK::checkUserRealNameAuth));
        assertEquals(0, check.meta.errCode);
        return check.data;
    }

    private static int bindError(String name, String idCard) {
        Result<Boolean> bind = new Result<>();
        AppSDK.bindUserRealNameAuth(name, idCard, bind);
        assertFalse(waitFor(bind).data);
        return bind.meta.errCode;
    }

    @Test
    public void realNameCallsRefuseMissingUserEmptyFieldsAndBadIds() {
        assertEquals(-80001, bindError("张三", ADULT_ID));
        assertEquals(-80001, waitFor(resultOf(AppSDK::checkUserRealNameAuth)).meta.errCode);

        storeUser("u-errors", null);
        assertEquals(-20001, bindError("", ADULT_ID));
        assertEquals(-80002, bindError("张三", BAD_ID));
        assertEquals(RealNameServer.CODE_NOT_REAL, bindError("Zhang San", ADULT_ID));
    }

    @Test
    public void isNeedRealNameAuthFollowsLoginAndLogout() {
        assertFalse(AppSDK.isNeedRealNameAuth());
        fromJs("{\"action\":\"on_user_logined\",\"extra\":{\"userInfo\":{\"uniqueId\":\"u-need\"},\"openRealName\":true}}");
        assertTrue(AppSDK.isNeedRealNameAuth());
        fromJs("{\"action\":\"user-logout\"}");
        assertFalse(AppSDK.isNeedRealNameAuth());
    }

    /** A user of the last session with real-name checks on, and the timer started for it. */
    private void startTimerFor(String uniqueId, String birthday) {
        storeUser(uniqueId, birthday);
        storage().setBool("real_name_auth", true);
        AppSDK.tryStartRealNameAuth();
    }

    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void timerWarnsMinorThroughListenerAtWeekdayLimit() {
        startTimerFor("u-minor", "20120301");
        play(Duration.ofMinutes(89));
        assertTrue(warnings.isEmpty());
        play(Duration.ofMinutes(2));
        assertEquals("2:根据国家法律法规有关规定，未成年人每天游戏时间不能超过1.5小时。", warnings.get(0));
        assertNull(latestAlert());
    }

    @Test
    public void destroyingGameActivitySavesMinorsPlayTime() {
        startTimerFor("u-quit", "20120301");
        play(Duration.ofSeconds(90));
        activity.finish();
        app.destroy();
        assertEquals(90000L, ((Number) storage().getStorage("rLoginOnlineInfo_u-quit").get("online")).longValue());
    }

    @Test
    public void timerShowsNightAlertWhenListenerLeavesItToSdk() {
        listenerHandlesWarnings = false;
        setClock(22);
        startTimerFor("u-night", "20120301");
        assertTrue(warnings.get(0).startsWith("1:"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康提示", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void timerLeavesAdultsAlone() {
        startTimerFor("u-adult", "19900307");
        play(Duration.ofHours(4));
        assertTrue(warnings.isEmpty());
        assertNull(latestAlert());
        assertNull(find(RealNameView.class));
    }

    @Test
    public void timerSendsVisitorToForcedRealNameViewAtLimit() {
        startTimerFor("u-visitor", null);
        play(Duration.ofMinutes(89));
        assertNull(find(RealNameView.class));
        play(Duration.ofMinutes(2));
        RealNameView view = waitForRealNameView();
        // forced: no close button
        assertFalse(view.findViewById(R.id.rlogin_rn_btn_close).isShown());
        assertTrue(warnings.isEmpty());
    }
}
