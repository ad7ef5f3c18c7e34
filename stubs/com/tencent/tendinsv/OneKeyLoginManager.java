/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served). init checks the app
 * id, getPhoneInfo pre-fetches the SIM's number, openLoginAuth opens the auth page
 * (view.LoginAuthActivity) built from the UI config; its login button gets a one-time token for
 * the number from the carrier (standin.CarrierAuth) and hands it back as {"token":...}.
 */
package com.tencent.tendinsv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tendinsv.listener.GetPhoneInfoListener;
import com.tencent.tendinsv.listener.InitListener;
import com.tencent.tendinsv.listener.OneKeyLoginListener;
import com.tencent.tendinsv.listener.OpenLoginAuthListener;
import com.tencent.tendinsv.tool.TenDINsvUIConfig;
import com.tencent.tendinsv.view.LoginAuthActivity;

import org.json.JSONObject;

import standin.CarrierAuth;

public class OneKeyLoginManager {
    public static final int CODE_OK = 1000;
    public static final int CODE_BACK = 1011;
    public static final int CODE_READY = 1022;
    public static final int CODE_FAILED = 1023;
    private static final String TAG = "TenDINsv";
    private static OneKeyLoginManager instance;

    private Context context;
    private boolean debug;
    private String appId;
    private String number;
    private TenDINsvUIConfig portrait, landscape;
    private boolean finishAfterLogin;
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;
    private Activity page;

    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        number = null;
        boolean ok = !TextUtils.isEmpty(appId);
        log("init " + appId + ": " + ok);
        listener.getInitStatus(ok ? CODE_READY : CODE_FAILED, ok ? "初始化成功" : "appId为空");
    }

    /** The carrier knows the number of the SIM in the phone; without one there is nothing to sign in with. */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        // Reads the number from the SIM through TelephonyManager, which needs a phone-number
        // permission and often finds no number stored on the card; either case ends in 1023 here.
        // The real SDK instead gets the number from the carrier over the mobile data network, so
        // it does not depend on the SIM holding its number.
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = telephony.getLine1Number();
        } catch (RuntimeException e) {
            number = null;
        }
        boolean ok = !TextUtils.isEmpty(number);
        log("pre-fetch: " + ok);
        listener.getPhoneInfoStatus(ok ? CODE_READY : CODE_FAILED, ok ? "预取号成功" : "无法获取本机号码");
    }

    public void setAuthThemeConfig(TenDINsvUIConfig portrait, TenDINsvUIConfig landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }

    /** isFinish: the page closes by itself once the login button got the token. */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.finishAfterLogin = isFinish;
        this.openListener = openListener;
        this.loginListener = loginListener;
        if (context == null || TextUtils.isEmpty(number)) {
            openListener.getOpenLoginAuthStatus(CODE_FAILED, "未预取号");
            return;
        }
        context.startActivity(new Intent(context, LoginAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    public void removeAllListener() {
        openListener = null;
        loginListener = null;
    }

    /** The config the page is built from in this orientation. */
    public TenDINsvUIConfig pageConfig(int orientation) {
        TenDINsvUIConfig config = orientation == Configuration.ORIENTATION_LANDSCAPE && landscape != null ? landscape : portrait;
        return config != null ? config : new TenDINsvUIConfig.Builder().build();
    }

    /** The number as the page shows it: 138****8000. */
    public String maskedNumber() {
        return number.length() < 8 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    public void onPageOpened(Activity activity) {
        page = activity;
        log("auth page open");
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(CODE_OK, "拉起授权页成功");
        }
    }

    public void onPageClosed(Activity activity) {
        if (page == activity) {
            page = null;
        }
    }

    public void onBack() {
        log("back");
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(CODE_BACK, "用户点击返回");
        }
    }

    public void onLogin() {
        OneKeyLoginListener listener = loginListener;
        String result;
        try {
            result = new JSONObject().put("token", CarrierAuth.issueToken(appId, number)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        log("token issued");
        if (finishAfterLogin) {
            finishAuthActivity();
        }
        if (listener != null) {
            listener.getOneKeyLoginStatus(CODE_OK, result);
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
