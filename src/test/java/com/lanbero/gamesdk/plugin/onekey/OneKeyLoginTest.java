package com.lanbero.gamesdk.plugin.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.tencent.tendinsv.view.LoginAuthActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.UserCenterServer;

public class OneKeyLoginTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The game starts the SDK with its one-key app id on a phone whose SIM has this number. */
    private void startSdk(String simNumber) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(simNumber);
        AppSDKConfig config = new AppSDKConfig();
        config.gameID = "g1";
        config.oneKeyAppId = "onekey-app";
        config.requestTimeout = 5000;
        UserCenterServer.setOneKeyApp("g1", "onekey-app");
        AppSDK.initialize(activity, config);
    }

    /** Asks for one-key sign-in and opens the auth page the SDK starts. */
    private LoginAuthActivity openPage(Result<Map> result) {
        AppSDK.startOneKeyAuth(result);
        return Robolectric.buildActivity(LoginAuthActivity.class, startedPage()).setup().get();
    }

    /** The auth page the SDK asked Android to start, if any. */
    private Intent startedPage() {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && LoginAuthActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the page, presses its login button and waits for the answer. */
    private Result<Map> logIn() {
        Result<Map> login = new Result<>();
        LoginAuthActivity page = openPage(login);
        withText(page.getWindow().getDecorView(), "一键登录").performClick();
        waitFor(login);
        assertTrue(page.isFinishing());
        return login;
    }

    @Test
    public void loginGivesTheServersUser() {
        startSdk("13800138000");
        waitFor(resultOf(AppSDK::visitorLogin));
        Result<Map> login = logIn();
        assertEquals(0, login.meta.errCode);
        String uniqueId = (String) login.data.get("uniqueId");
        assertNotNull(uniqueId);
        assertEquals(uniqueId, AppSDK.getUserInfo().uniqueId);
    }

    @Test
    public void aTicketTheServerCannotRedeemIsRefused() {
        startSdk("13900139000");
        UserCenterServer.setOneKeyApp("g1", "another-app");
        Result<Map> login = logIn();
        assertEquals(UserCenterServer.CODE_VERIFY_CODE_ERROR, login.meta.errCode);
        assertNull(AppSDK.getUserInfo());
    }

    @Test
    public void closingThePageAnswersWithItsCodeAndItOpensAgain() {
        startSdk("13800138000");
        Result<Map> closed = new Result<>();
        LoginAuthActivity page = openPage(closed);
        page.findViewById(20001).performClick();
        waitFor(closed);
        assertEquals(20001, ((Number) closed.data.get("code")).intValue());
        assertTrue(page.isFinishing());

        Result<Map> back = new Result<>();
        LoginAuthActivity again = openPage(back);
        again.onBackPressed();
        waitFor(back);
        assertEquals(1011, ((Number) back.data.get("code")).intValue());
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutASimNumberThePageDoesNotOpen() {
        startSdk(null);
        Result<Map> result = new Result<>();
        AppSDK.startOneKeyAuth(result);
        waitFor(result);
        assertEquals(100001, ((Number) result.data.get("code")).intValue());
        assertNull(startedPage());
    }
}
