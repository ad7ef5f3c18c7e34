/*
 * Runs the user-account side of the SDK: token, code, visitor, account-password, mobile-SMS and
 * event-triggered QQ login, plus account registration, password reset and retrieval, verification
 * codes, logout, user switching and device-info queries. digest routes each asynchronous action to
 * a handler. The handler builds a request map from the command extra, the config, device
 * identifiers and the app's signature fingerprint, and posts it as JSON to the user-center host.
 * Callbacks funnel into onUserLogin or onError, which reply through mProxy. The token and user
 * info persist under two storage keys that other processors also read, and mTempUserRes holds a
 * conflicting login until switch-user confirms it. register must run first, because it creates
 * mConfig, httpHelper and storager.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.SignCheck;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.plugin.appsdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Besides handling commands, the class observes EventBus Map payloads, and onEvent reacts only to
 * EVENT_QQ_GET_ACCESS_TOKEN.
 */
public class UserProcessor extends BaseCommandProcessor implements EventBus.EventBusObserver<Map> {
    private final static String TAG = "UserProcessor";

    /**
     * Set in register; supplies GameID, channel, blackBox, sdkVersion and QQAppId, and is passed
     * to HostUtils to pick the user-center host.
     */
    private GameSDKConfig mConfig;
    /**
     * Persists the token map under "__app_sdk_TokenInfo" and the user-info map under
     * "__app_sdk_UserInfo"; logout clears both.
     */
    private StorageHelper storager;
    /**
     * Posts a JSON body and reports back through the HttpHandler success or fail callback.
     */
    private IHttpHelper httpHelper;
    /**
     * Full login response kept when a non-forced login returns a different uniqueId than the
     * stored user; each such conflict replaces it, and handleSwitchUser consumes it and sets it
     * back to null on a match.
     */
    private Map mTempUserRes;

    /**
     * Each success callback sets this just before calling onUserLogin, which copies it into the
     * response under "loginType"; it stays null until the first successful login.
     */
    private String loginType = null;


    public UserProcessor(Context ctx) {
        super(ctx);
    }

    /**
     * Static, so only the first register call in the process subscribes to the QQ token event, and
     * instances registered later are not added as observers.
     */
    private static boolean isEventRegister = false;

    /**
     * onUserLogin may overwrite the value this returns, through DeviceUtils.setDeviceID, when a
     * login reuses the server's device id.
     */
    private String getDeviceID() {
        Log.d(TAG, "getDeviceID");
        return DeviceUtils.getDeviceID(mContext);
    }

    /**
     * The stored map holds the single "token" entry written by saveTokenToStorage; callers treat
     * null as "no token saved".
     */
    private Map getTokenFromStorage() {
        return storager.getStorage("__app_sdk_TokenInfo");
    }

    private UserInfo getUserInfo() {
        Log.d(TAG, "获取用户信息");
        // Read from storage each time: other processors (one-key login) store the user too.
        Map userInfoMap = storager.getStorage("__app_sdk_UserInfo");
        if (userInfoMap == null) {
            return null;
        }
        Log.d(TAG, "从磁盘获取用户信息成功");
        return UserInfo.transFormToUserInfo(userInfoMap);
    }

    // {action:"get-devie-info"}
    private boolean handelDeviceInfo(Map mJSData, ICommandProxy proxy) {
        Map data = new HashMap();
        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        String oaid = Miit.oaid;
        String vaid = Miit.vaid;
        String aaid = Miit.aaid;
        String android_id = SystemUtils.getAndroidID(this.mContainerAct);
        String mac = DeviceUtils.getMac(this.mContext);
        String GameId = mConfig.GameID;

        data.put("imei", imei);
        data.put("oaid", oaid);
        data.put("vaid", vaid);
        data.put("aaid", aaid);
        data.put("androidId", android_id);
        data.put("mac", mac);
        data.put("gameId", GameId);
        // Keys with a leading "#" are sent exactly as written here, so receivers must look them up
        // with the prefix.
        data.put("#os_version", Build.VERSION.RELEASE);
        data.put("#os", "android");
        data.put("#device_model", Build.MODEL);

        // sdkVersion is converted with String.valueOf, so the reply always carries it as text.
        data.put("app_sdk_version", String.valueOf(mConfig.sdkVersion));

        // The reply action keeps the same spelling as the digest case, so the caller receives it
        // under the name it sent.
        sendSuccess("get-devie-info", data);
        return true;
    }

    // {action:"user-tokenlogin",extra:{xxxx}}
    private boolean handleTokenLogin(Map mJSData, ICommandProxy mProxy) {
        Log.d(TAG, "handleTokenLogin");

        Map tokenInfo = getTokenFromStorage();
        Log.d(TAG, "get token: " + (tokenInfo != null));
        if (tokenInfo == null) {
            sendError("user-tokenlogin", -10002, "token已经过期");
            return true;
        }

        // Channel is added only when non-empty, so an empty config value sends no "channel" key at
        // all.
        if (!TextUtils.isEmpty(mConfig.channel)) {
            tokenInfo.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        if (!TextUtils.isEmpty(imei)) {
            tokenInfo.put("hardwareId", imei);
        }

        // blackBox is forwarded unchanged whenever the config has one; the same rule appears in
        // every login and register request.
        if (mConfig.blackBox != null) {
            tokenInfo.put("tongdunBlackBox", mConfig.blackBox);
        }

        // Every login request carries the SHA-1 fingerprint of the app's signing certificate under
        // "signPrint".
        SignCheck signCheck = new SignCheck(mContext);
        String signPrint = signCheck.getCertificateSHA1Fingerprint();
        tokenInfo.put("signPrint", signPrint);

        // This endpoint receives the plain URL, unlike the v3 login calls, which go through
        // CommonUtil.encodeUrl first.
        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/token";
        this.httpHelper.postJSON(url, tokenInfo, new HttpHandler() {

            @Override
            public void success(Map response) {
                // loginType must be set before onUserLogin, because onUserLogin reads it into the
                // response it broadcasts.
                UserProcessor.this.loginType = "token";

                // forceChange true replaces any stored user without a switch prompt, and
                // reUseOldDeviceId true adopts the deviceId inside the returned userInfo.
                UserProcessor.this.onUserLogin(response, "user-tokenlogin", true, true);
            }

            @Override
            public void fail(Map error) {
                // showErrMessage toasts only for errCode 10041; onError then replies with the
                // server's errCode, or -10001 when it has none.
                showErrMessage(error);
                UserProcessor.this.onError(error, "user-tokenlogin", -10001);
            }
        });
        return true;
    }

    // {action:"user-codelogin",extra:{xxxx}}
    private boolean handleCodeLogin(Map mJSData, ICommandProxy mProxy) {
        Log.d(TAG, "CodeLogin");

        if (mJSData == null) {
            // A missing extra becomes an empty map, so the request still goes out with only
            // SDK-supplied fields.
            mJSData = new HashMap();
        }

        boolean forceSwitchUser = false;
        if (mJSData.containsKey("forceSwitchUser")) {
            // The value must be a Boolean, because the cast and unboxing fail for other types or
            // null.
            forceSwitchUser = (boolean) mJSData.get("forceSwitchUser");
        }
        Log.d(TAG, (mConfig.GameID == null) ? "GameId is null" : "GameId not null =" + mConfig.GameID);
        // gameId and deviceId overwrite any same-named keys the caller put in the extra.
        mJSData.put("gameId", mConfig.GameID);
        mJSData.put("deviceId", getDeviceID());

        if (!TextUtils.isEmpty(mConfig.channel)) {
            mJSData.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        if (!TextUtils.isEmpty(imei)) {
            mJSData.put("hardwareId", imei);
        }

        // Add Info extra Info
        String app_imei = SystemUtils.getDeviceImei(this.mContainerAct);
        String app_oaid = Miit.oaid;
        String app_vaid = Miit.vaid;
        String app_aaid = Miit.aaid;
        String app_android_id = SystemUtils.getAndroidID(this.mContainerAct);
        // sysInfo is a fixed JSON string, not a nested map.
        String app_sysinfo = "{\"system\":\"Android\"}";
        String app_mac = DeviceUtils.getMac(this.mContext);

        // String.valueOf turns a null identifier into the text "null"; for example, a null
        // Miit.oaid is sent as oaId "null", while mac is put as is and may be null.
        mJSData.put("imei", String.valueOf(app_imei));
        mJSData.put("sysInfo", app_sysinfo);
        mJSData.put("mac", app_mac);
        mJSData.put("oaId", String.valueOf(app_oaid));
        mJSData.put("vaId", String.valueOf(app_vaid));
        mJSData.put("aaId", String.valueOf(app_aaid));
        mJSData.put("androidId", String.valueOf(app_android_id));

        // 默认设置app的签名信息
        SignCheck signCheck = new SignCheck(mContext);
        mJSData.put("signPrint", signCheck.getCertificateSHA1Fingerprint());

        if (mConfig.blackBox != null) {
            mJSData.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v3/login";

        // params is the JSON form of the finished map, so every field must be added before this
        // line to be included in encodeUrl's input.
        String params = HttpUtils.mapToJSONStr(mJSData);

        // The URL returned by encodeUrl is the one posted to, while the body is still the plain
        // map.
        String encode_url = CommonUtil.encodeUrl(url, mConfig.sdkVersion, mConfig.GameID, params);

        Log.d(TAG, "encodeUrl");

        // Copied into a final local so the anonymous callback can capture it.
        final boolean switchUser = forceSwitchUser;
        this.httpHelper.postJSON(encode_url, mJSData, new HttpHandler() {

            @Override
            public void success(Map response) {
                Log.d(TAG, "handleCodeLogin 请求成功");
                // The userInfo lookup here only feeds a log line and does not affect the result.
                Map userInfoMap = response != null ? (Map) response.get("userInfo") : null;
                if (userInfoMap != null) {
                    Log.d(TAG, (String) userInfoMap.get("userName"));
                }
                UserProcessor.this.loginType = "code_login";
                // forceChange follows forceSwitchUser, which defaults to false. For example, with
                // user A stored and the server returning user B, the caller gets -10003 and the
                // response waits in mTempUserRes.
                UserProcessor.this.onUserLogin(response, "user-codelogin", switchUser, false);
            }

            @Override
            public void fail(Map error) {
                Log.d(TAG, "handleCodeLogin 请求失败");
                showErrMessage(error);
                UserProcessor.this.onError(error, "user-codelogin", -10001);
            }
        });
        return true;
    }


    // Triggered by the EVENT_QQ_GET_ACCESS_TOKEN event
    private boolean handleQQLogin(Map mJSData, ICommandProxy mProxy) {

        Log.d(TAG, "QQ登录");
        if (mJSData == null) {
            mJSData = new HashMap();
        }

        boolean forceSwitchUser = false;
        if (mJSData.containsKey("forceSwitchUser")) {
            forceSwitchUser = (boolean) mJSData.get("forceSwitchUser");
        }
        Log.d(TAG, (mConfig.GameID == null) ? "GameId is null" : "GameId not null =" + mConfig.GameID);
        mJSData.put("gameId", mConfig.GameID);
        mJSData.put("deviceId", getDeviceID());

        if (!TextUtils.isEmpty(mConfig.channel)) {
            mJSData.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        if (!TextUtils.isEmpty(imei)) {
            mJSData.put("hardwareId", imei);
        }

        // Add Info extra Info
        String app_imei = SystemUtils.getDeviceImei(this.mContainerAct);
        String app_oaid = Miit.oaid;
        String app_vaid = Miit.vaid;
        String app_aaid = Miit.aaid;
        String app_android_id = SystemUtils.getAndroidID(this.mContainerAct);
        String app_sysinfo = "{\"system\":\"Android\"}";
        String app_mac = DeviceUtils.getMac(this.mContext);

        mJSData.put("imei", String.valueOf(app_imei));
        mJSData.put("sysInfo", app_sysinfo);
        mJSData.put("mac", app_mac);
        mJSData.put("oaId", String.valueOf(app_oaid));
        mJSData.put("vaId", String.valueOf(app_vaid));
        mJSData.put("aaId", String.valueOf(app_aaid));
        mJSData.put("androidId", String.valueOf(app_android_id));

        /// 默认设置app的签名信息
        SignCheck signCheck = new SignCheck(mContext);
        mJSData.put("signPrint", signCheck.getCertificateSHA1Fingerprint());

        if (mConfig.blackBox != null) {
            mJSData.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v3/login";

        String params = HttpUtils.mapToJSONStr(mJSData);

        String encode_url = CommonUtil.encodeUrl(url, mConfig.sdkVersion, mConfig.GameID, params);

        Log.d(TAG, "encodeUrl");

        final boolean switchUser = forceSwitchUser;
        // Goes to the same v3 login endpoint as code login; the server tells the login kinds apart
        // by the fields the payload carries.
        this.httpHelper.postJSON(encode_url, mJSData, new HttpHandler() {

            @Override
            public void success(Map response) {
                Log.d(TAG, "handleCodeLogin 请求成功");
                Map userInfoMap = response != null ? (Map) response.get("userInfo") : null;
                if (userInfoMap != null) {
                    Log.d(TAG, (String) userInfoMap.get("userName"));
                }
                UserProcessor.this.loginType = "qq_login";
                // forceChange again comes from the payload's forceSwitchUser, so a conflicting
                // stored user produces -10003 under "qq_login".
                UserProcessor.this.onUserLogin(response, "qq_login", switchUser, false);
            }

            @Override
            public void fail(Map error) {
                Log.d(TAG, "handleCodeLogin 请求失败");
                showErrMessage(error);
                UserProcessor.this.onError(error, "qq_login", -10001);
            }
        });
        return true;
    }

    // {action:"user-visitorlogin",extra:{xxxx}}
    private boolean handleVisitorLogin(Map mJSData, ICommandProxy mProxy) {
        Map data = new HashMap();

        Log.d(TAG, "vistor login GameID= " + mConfig.GameID);
        data.put("gameId", mConfig.GameID);
        data.put("deviceId", getDeviceID());
        data.put("tp", "app-visitor"); // click visitor login

        if (!TextUtils.isEmpty(mConfig.channel)) {
            data.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        if (!TextUtils.isEmpty(imei)) {
            data.put("hardwareId", imei);
        }

        // Add Info extra Info
        String app_imei = SystemUtils.getDeviceImei(this.mContainerAct);
        String app_oaid = Miit.oaid;
        String app_vaid = Miit.vaid;
        String app_aaid = Miit.aaid;
        String app_android_id = SystemUtils.getAndroidID(this.mContainerAct);
        String app_sysinfo = "{\"system\":\"Android\"}";
        String app_mac = DeviceUtils.getMac(this.mContext);

        data.put("imei", String.valueOf(app_imei));
        data.put("sysInfo", app_sysinfo);
        data.put("oaId", String.valueOf(app_oaid));
        data.put("vaId", String.valueOf(app_vaid));
        data.put("aaId", String.valueOf(app_aaid));
        data.put("androidId", String.valueOf(app_android_id));
        data.put("mac", app_mac);
        SignCheck signCheck = new SignCheck(mContext);
        data.put("signPrint", signCheck.getCertificateSHA1Fingerprint());
        if (mConfig.blackBox != null) {
            data.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v3/login";
        Log.d(TAG, "url = " + url);

        String params = HttpUtils.mapToJSONStr(data);

        String encode_url = CommonUtil.encodeUrl(url, mConfig.sdkVersion, mConfig.GameID, params);

        Log.d(TAG, "encodeUrl");

        this.httpHelper.postJSON(encode_url, data, new HttpHandler() {

            @Override
            public void success(Map response) {
                UserProcessor.this.loginType = "visitor";
                // reUseOldDeviceId is false, so the device id stays the locally generated one.
                UserProcessor.this.onUserLogin(response, "user-visitorlogin", true, false);
            }

            @Override
            public void fail(Map error) {
                showErrMessage(error);
                UserProcessor.this.onError(error, "user-visitorlogin", -10001);
            }
        });
        return true;
    }

    // {action:"user-try-bind",extra:{xxxx}}
    private boolean handleTryBind(Map mJSData, ICommandProxy mProxy) {
        Map data = new HashMap();
        UserInfo userInfo = getUserInfo();

        String deviceId = getDeviceID();

        // Here "hardwareId" is the Android ID, whereas the login handlers put the IMEI under that
        // key.
        String app_hardwareId = SystemUtils.getAndroidID(this.mContainerAct);
        String app_mac = DeviceUtils.getMac(this.mContext);

        data.put("sysInfo", "{\"system\":\"Android\"}");

        String app_oaid = Miit.oaid;

        data.put("oaId", String.valueOf(app_oaid));
        data.put("hardwareId", String.valueOf(app_hardwareId));
        data.put("mac", app_mac);

        if (!TextUtils.isEmpty(mConfig.channel)) {
            data.put("channel", mConfig.channel);
        }

        if (userInfo != null && userInfo.uniqueId != null) {
            // currentUniqueId falls back to an empty string when no user with a uniqueId is
            // stored.
            data.put("currentUniqueId", (userInfo.uniqueId));
        } else {
            data.put("currentUniqueId", "");
        }

        data.put("gameId", String.valueOf(mConfig.GameID));
        data.put("deviceId", deviceId);

        // A missing "tp" becomes the text "null", which matches no branch below and leaves through
        // the final else.
        String tp = String.valueOf(mJSData.get("tp"));
        data.put("tp", tp);

        // 根据不同的信息的类型 获取信息
        if (tp != null) {
            String value = "";
            String key = "";

            // Matching is case-insensitive; for example, "APP-WE" takes this branch and puts the
            // "code" value under key "code".
            if (tp.toLowerCase().equals("app-we")) {
                // 微信
                String codeStr = String.valueOf(mJSData.get("code"));
                value = codeStr;
                key = "code";

            } else if (tp.toLowerCase().equals("app-mobile")) {
                // 手机的登录
                String mobile = String.valueOf(mJSData.get("mobile"));
                String smsCode = String.valueOf(mJSData.get("smsCode"));

                data.put("mobile", String.valueOf(mobile));
                data.put("smsCode", smsCode);
                // The mobile branch returns before the shared data.put(key, value) step, so it
                // adds only mobile and smsCode.
                return true;
            } else if (tp.toLowerCase().equals("app-google")) {
                // google登录
                String idToken = String.valueOf(mJSData.get("idToken"));
                String gooleExt = String.valueOf(mJSData.get("gooleExt"));
                value = gooleExt;
                key = "gooleExt";
                data.put("idToken", String.valueOf(idToken));
            } else if (tp.toLowerCase().equals("app-qq")) {
                // qq登录
                String qqOpenId = mConfig.QQAppId;
                String qqAccessToken = String.valueOf(mJSData.get("qqAccessToken"));
                value = qqAccessToken;
                key = "qqAccessToken";
                data.put("qqOpenId", qqOpenId);
            } else if (tp.toLowerCase().equals("app-pwd")) {
                // 账号密码登录
                String accountNum = String.valueOf(mJSData.get("accountNum"));
                String accountPassword = String.valueOf(mJSData.get("accountPassword"));
                value = accountPassword;
                key = "accountPassword";
                data.put("accountNum", accountNum);
            } else {
                return true;
            }

            // Adds the pair chosen by the branch; for example, tp "app-pwd" puts the extra's
            // accountPassword under "accountPassword".
            data.put(key, value);
        } else {
            sendError("user-account-login", -10000, "account's name or account's password is empty");
        }

        return true;
    }

    // {action:"user-account-login",extra:{xxxx}}
    private boolean handleAccountLogin(Map mJSData, ICommandProxy mProxy) {
        String accountName = SafeMap.transformTo(mJSData, "accountName", null);
        String accountPwd = SafeMap.transformTo(mJSData, "accountPwd", null);

        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountPwd)) {
            sendError("user-account-login", -10000, "account's name or account's password is empty");
            return true;
        }

        Map data = new HashMap();
        String gameId = mConfig.GameID;
        String deviceId = getDeviceID();

        data.put("gameId", gameId);
        data.put("deviceId", deviceId);
        data.put("tp", "app-pwd");// loginType
        data.put("accountNum", accountName);
        data.put("accountPassword", accountPwd);


        if (!TextUtils.isEmpty(mConfig.channel)) {
            data.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        if (!TextUtils.isEmpty(imei)) {
            data.put("hardwareId", imei);
        }

        // Add Info extra Info
        String app_imei = SystemUtils.getDeviceImei(this.mContainerAct);
        String app_oaid = Miit.oaid;
        String app_vaid = Miit.vaid;
        String app_aaid = Miit.aaid;
        String app_android_id = SystemUtils.getAndroidID(this.mContainerAct);
        String app_sysinfo = "{\"system\":\"Android\"}";
        String app_mac = DeviceUtils.getMac(this.mContext);

        data.put("imei", String.valueOf(app_imei));
        data.put("sysInfo", app_sysinfo);
        data.put("mac", app_mac);
        data.put("oaId", String.valueOf(app_oaid));
        data.put("vaId", String.valueOf(app_vaid));
        data.put("aaId", String.valueOf(app_aaid));
        data.put("androidId", String.valueOf(app_android_id));

        //// 默认设置app的签名信息
        SignCheck signCheck = new SignCheck(mContext);
        data.put("signPrint", signCheck.getCertificateSHA1Fingerprint());

        if (mConfig.blackBox != null) {
            data.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v3/login";

        String params = HttpUtils.mapToJSONStr(data);

        String encode_url = CommonUtil.encodeUrl(url, mConfig.sdkVersion, mConfig.GameID, params);


        this.httpHelper.postJSON(encode_url, data, new HttpHandler() {

            @Override
            public void success(Map response) {
                UserProcessor.this.loginType = "account_login";
                // forceChange true, so a password login replaces any stored user directly.
                UserProcessor.this.onUserLogin(response, "user-account-login", true, false);
            }

            @Override
            public void fail(Map error) {
                showErrMessage(error);
                UserProcessor.this.onError(error, "user-account-login", -10001);
            }
        });
        return true;
    }

    /**
     * Resets the password of the stored user. It checks for a uniqueId first (-10102), then for
     * both passwords (-10000); on success it replies with null data, and it never shows a toast.
     */
    private boolean handleAccountResetPwd(Map mJSData, ICommandProxy mProxy) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.uniqueId)) {
            sendError("user-account-reset-pwd", -10102, "uniqueId is empty");
            return true;
        }

        String oldPwd = SafeMap.transformTo(mJSData, "oldPwd", null);
        String newPwd = SafeMap.transformTo(mJSData, "newPwd", null);

        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            sendError("user-account-reset-pwd", -10000, "old pwd or new pwd is empty");
            return true;
        }

        Map data = new HashMap();
        String gameId = mConfig.GameID;
        String deviceId = getDeviceID();

        data.put("gameId", gameId);
        data.put("deviceId", deviceId);
        data.put("uniqueId", userInfo.uniqueId);
        data.put("accountOldPassword", oldPwd);
        data.put("accountNewPassword", newPwd);

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/account/number/resetPass";

        this.httpHelper.postJSON(url, data, new HttpHandler() {

            @Override
            public void success(Map response) {
                // A success callback with a null body is still reported as failure -20001.
                if (response == null) {
                    sendError("user-account-reset-pwd", -20001, "response is null");
                } else {
                    sendSuccess("user-account-reset-pwd", null);
                }
            }

            @Override
            public void fail(Map error) {
                UserProcessor.this.onError(error, "user-account-reset-pwd", -20001);
            }
        });

        return true;
    }

    /**
     * Retrieves a forgotten password with a verification code. Fields are read with direct String
     * casts, so non-String values throw instead of being rejected; "verifyCodeTp" is fixed to
     * "resetPass".
     */
    private boolean handleAccountRetrievePwd(Map mJSData, ICommandProxy mProxy) {
        String accountName = (String) mJSData.get("accountName");
        String verifyCode = (String) mJSData.get("verifyCode");
        String newPwd = (String) mJSData.get("newPwd");

        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(newPwd)) {
            sendError("user-account-retri-pwd", -10000,
                    "account or verifycode or new password is empty");
            return true;
        }

        Map data = new HashMap();
        String gameId = mConfig.GameID;
        String deviceId = getDeviceID();

        data.put("gameId", gameId);
        data.put("deviceId", deviceId);
        data.put("accountNum", accountName);
        data.put("verifyCode", verifyCode);
        data.put("verifyCodeTp", "resetPass");
        data.put("accountPassword", newPwd);

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/account/number/getbackPass";

        this.httpHelper.postJSON(url, data, new HttpHandler() {

            @Override
            public void success(Map response) {
                if (response == null) {
                    sendError("user-account-retri-pwd", -20001, "respons is null");
                } else {
                    sendSuccess("user-account-retri-pwd", null);
                }
            }

            @Override
            public void fail(Map error) {
                UserProcessor.this.onError(error, "user-account-retri-pwd", -20001);
            }
        });

        return true;
    }

    /**
     * Registers an account and, because "isAutoLogin" is true, treats the success response as a
     * login through onUserLogin with forceChange true.
     */
    private boolean handleAccountRegister(Map mJSData, ICommandProxy mProxy) {
        Log.d(TAG, "handleAccountRegister");
        String accountName = SafeMap.transformTo(mJSData, "accountName", null);
        String accountPwd = SafeMap.transformTo(mJSData, "accountPwd", null);

        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountPwd)) {
            sendError("user-account-register", -10000, "account's name or account's password is empty");
            return true;
        }

        String smsCode = SafeMap.transformTo(mJSData, "smsCode", null);

        // When Utils.isMobile accepts the account name, an SMS code is required and its absence
        // replies -10101.
        if (Utils.isMobile(accountName) && TextUtils.isEmpty(smsCode)) {
            sendError("user-account-register", -10101, "smsCode is empty");
            return true;
        }

        Map data = new HashMap();

        String gameId = mConfig.GameID;
        String deviceId = getDeviceID();

        data.put("gameId", gameId);
        data.put("deviceId", deviceId);
        data.put("accountNum", accountName);
        data.put("accountPassword", accountPwd);
        data.put("isAutoLogin", true);

        // smsCode is optional for non-mobile names and is forwarded as "verifyCode" only when
        // present.
        if (!TextUtils.isEmpty(smsCode)) {
            data.put("verifyCode", smsCode);
        }

        if (!TextUtils.isEmpty(mConfig.channel)) {
            data.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        if (!TextUtils.isEmpty(imei)) {
            data.put("hardwareId", imei);
        }

        if (mConfig.blackBox != null) {
            data.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig)
                + "/ucenter-app-server/api/v1/login/account/number/register";


        this.httpHelper.postJSON(url, data, new HttpHandler() {

            @Override
            public void success(Map response) {
                UserProcessor.this.loginType = "account_register";
                UserProcessor.this.onUserLogin(response, "user-account-register", true, false);
            }

            @Override
            public void fail(Map error) {
                showErrMessage(error);
                // Register failures default to -20001, not the -10001 used by the login handlers.
                UserProcessor.this.onError(error, "user-account-register", -20001);
            }
        });
        return true;
    }

    /**
     * Requests a verification code; account and verifyCodeType are required (-10000), and success
     * replies with no data.
     */
    private boolean handleSendVerifyCode(Map mJSData, ICommandProxy mProxy) {
        String account = (String) mJSData.get("account");
        String verifyCodeType = (String) mJSData.get("verifyCodeType");

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(verifyCodeType)) {
            sendError("user-send-verify-code", -10000, "account or verify type is empty");
            return true;
        }

        Map data = new HashMap();
        String gameId = mConfig.GameID;
        String deviceId = getDeviceID();
        data.put("gameId", gameId);
        data.put("deviceId", deviceId);
        data.put("accountNum", account);
        data.put("verifyCodeTp", verifyCodeType);

        if (mConfig.blackBox != null) {
            data.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/verify/code";

        this.httpHelper.postJSON(url, data, new HttpHandler() {

            @Override
            public void success(Map response) {
                if (response == null) {
                    sendError("user-send-verify-code", -20001, "respons is null");
                } else {
                    sendSuccess("user-send-verify-code", null);
                }
            }

            @Override
            public void fail(Map error) {
                showErrMessage(error);
                UserProcessor.this.onError(error, "user-send-verify-code", -20001);
            }
        });

        return true;
    }

    /**
     * SMS login: mobile and smsCode are required (-10000), and the request is a v3 login marked tp
     * "app-mobile" with the same device fields as the other logins.
     */
    private boolean handleMobileLogin(Map mJSData, ICommandProxy mProxy) {
        Log.d(TAG, "handleMobileLogin");
        String mobile = (String) mJSData.get("mobile");
        String smsCode = (String) mJSData.get("smsCode");

        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(smsCode)) {
            sendError("user-mobile-login", -10000, "mobile or smsCode is empty");
            return true;
        }

        Map data = new HashMap();
        String gameId = mConfig.GameID;
        String deviceId = getDeviceID();

        data.put("gameId", gameId);
        data.put("deviceId", deviceId);
        data.put("tp", "app-mobile");
        data.put("mobile", mobile);
        data.put("smsCode", smsCode);

        if (!TextUtils.isEmpty(mConfig.channel)) {
            data.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(this.mContainerAct);
        if (!TextUtils.isEmpty(imei)) {
            data.put("hardwareId", imei);
        }

        // Add Info extra Info
        String app_imei = SystemUtils.getDeviceImei(this.mContainerAct);
        String app_oaid = Miit.oaid;
        String app_vaid = Miit.vaid;
        String app_aaid = Miit.aaid;
        String app_android_id = SystemUtils.getAndroidID(this.mContainerAct);
        String app_sysinfo = "{\"system\":\"Android\"}";
        String app_mac = DeviceUtils.getMac(this.mContext);

        data.put("imei", String.valueOf(app_imei));
        data.put("sysInfo", app_sysinfo);
        data.put("mac", app_mac);
        data.put("oaId", String.valueOf(app_oaid));
        data.put("vaId", String.valueOf(app_vaid));
        data.put("aaId", String.valueOf(app_aaid));
        data.put("androidId", String.valueOf(app_android_id));

        //// 默认设置app的签名信息
        SignCheck signCheck = new SignCheck(mContext);
        data.put("signPrint", signCheck.getCertificateSHA1Fingerprint());

        if (mConfig.blackBox != null) {
            data.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v3/login";

        String params = HttpUtils.mapToJSONStr(data);

        String encode_url = CommonUtil.encodeUrl(url, mConfig.sdkVersion, mConfig.GameID, params);

        this.httpHelper.postJSON(encode_url, data, new HttpHandler() {

            @Override
            public void success(Map response) {
                UserProcessor.this.loginType = "mobile_login";
                // forceChange true, so an SMS login always replaces the stored user.
                UserProcessor.this.onUserLogin(response, "user-mobile-login", true, false);
            }

            @Override
            public void fail(Map error) {
                showErrMessage(error);
                UserProcessor.this.onError(error, "user-mobile-login", -10001);
            }
        });
        return true;
    }

    /**
     * Accepts a login that completed elsewhere: it stores the given token and userInfo without any
     * server call, then broadcasts the extra as EVENT_USER_LOGINED. An empty token or a null
     * userInfo is skipped, leaving the earlier stored value.
     */
    private boolean handleOnUserLogin(Map mJSData, ICommandProxy mProxy) {
        Log.d(TAG, "处理用户登录信息");
        Map userInfoMap = SafeMap.transformTo(mJSData, "userInfo", null);
        String tokenInfo = SafeMap.transformTo(mJSData, "token", null);

        Log.d(TAG, "JS login info" + userInfoMap);
        saveTokenToStorage(tokenInfo);
        saveUserInfoToStorage(userInfoMap);

        EventBus.getInstance().notify("EVENT_USER_LOGINED", mJSData);
        sendSuccess("on_user_logined", null);
        return true;
    }


    // {action:"user-logout"}
    private boolean handleUserLogout(Map mJSData, ICommandProxy mProxy) {
        Log.d(TAG, "用户退出登录");
        if (mJSData == null) {
            mJSData = new HashMap();
        }
        String dId = DeviceUtils.getCacheDeviceID(mContext);
        if (dId == null) {
            dId = "";
        }

        String pId = "";
        // The user is read before storage is cleared, since pId depends on it.
        UserInfo userInfo = getUserInfo();
        if (userInfo != null && (userInfo.uniqueId != null)) {
            pId = userInfo.uniqueId;
        }

        mJSData.put("dId", dId);
        mJSData.put("pId", String.valueOf(pId));

        // 清理缓存中的用户信息
        storager.clearStorage("__app_sdk_UserInfo", mContext);
        ///清理token
        removeTokenFromStorage();;
        Log.d(TAG, "发出Event 退出登录");
        // 抛出事件,通知其他关注用户登录的其他模块
        EventBus.getInstance().notify("EVENT_USER_LOGOUT", mJSData);
        return true;
    }

    // {action:"switch-user","uniqueId":"xxxxx"}
    private boolean handleSwitchUser(Map mJSData, ICommandProxy mProxy) {
        String uniqueId = SafeMap.transformTo(mJSData, "uniqueId", null);

        UserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.uniqueId.equals(uniqueId)) {
            // 当前切换的的用户 跟以前的账号是一样的
            sendSuccess("switch-user", null);
            return true;
        }

        if (mTempUserRes == null) {
            sendError("switch-user", -20001, "user is empty");
            return true;
        }

        Map userInfoMap = SafeMap.transformTo(mTempUserRes, "userInfo", null);
        UserInfo tmpUserInfo = null;
        tmpUserInfo = UserInfo.transFormToUserInfo(userInfoMap);
        if (tmpUserInfo != null && tmpUserInfo.uniqueId.equals(uniqueId)) {
            if (tmpUserInfo != null && tmpUserInfo.uniqueId != null) {
                Map mapObj = new HashMap();
                mapObj.put("alias", tmpUserInfo.uniqueId);
                // Broadcasts an unbind for the pending user's uniqueId; onUserLogin then
                // broadcasts a bind for the same id.
                EventBus.getInstance().notify("EVENT_UNBIND_PUSH_ALIAS", mapObj);
            }

            this.loginType = "user_login";
            // 匹配成功，保存用户信息
            onUserLogin(mTempUserRes, "switch-user", true, true);
            // Cleared afterwards; a repeated switch-user for the same id now hits the first check,
            // because that user is stored.
            mTempUserRes = null;
        } else {
            sendError("switch-user", -20001, "user match failed");
        }

        return true;
    }

    /**
     * errCode may be any Number and is narrowed to int; when it is absent, the handler's default
     * code is used. errMsg is passed through even if null.
     */
    private void onError(Map error, String action, int def) {
        Number errCode = (Number) error.get("errCode");
        String errMsg = (String) error.get("errMsg");
        sendError(action, (errCode != null) ? errCode.intValue() : def, errMsg);
    }

    /**
     * Central login outcome, with three paths. A null response, needLogin true or an unreadable
     * userInfo gives -10001. A different stored user without forceChange parks the response and
     * replies -10003. Otherwise it saves the token and user, broadcasts bind and login events, and
     * replies with userInfo.
     */
    private void onUserLogin(Map response, String action, boolean forceChange, boolean reUseOldDeviceId) {
        if (response == null) {
            sendError(action, -10001, "response is null");
            return;
        }
        Log.d(TAG, "用户登录成功,保存信息0");

        Map userInfoMap = SafeMap.transformTo(response, "userInfo", null);
        // needLogin defaults to false when the response lacks it.
        Boolean needLogin = SafeMap.transformTo(response, "needLogin", false);
        String tokenInfo = SafeMap.transformTo(response, "token", null);
        UserInfo userInfo = UserInfo.transFormToUserInfo(userInfoMap);
        Log.d(TAG, "JS login info" + userInfoMap);
        UserInfo current = getUserInfo();
        if (needLogin || userInfoMap == null || userInfo == null) {
            sendError(action, -10001, "need login");
        } else if (!forceChange && current != null && !TextUtils.equals(current.uniqueId, userInfo.uniqueId)) {
            // 已有其他账号登录：保留结果，等 switch-user 带此账号的 uniqueId 确认切换
            mTempUserRes = response;
            Command command = CommandUtil.buildError(action, -10003, "another user is logged in");
            // The -10003 reply carries the new user's info as extra, so the caller can offer a
            // switch to that uniqueId.
            command.extra = userInfoMap;
            this.mProxy.sendCommand(command);
        } else {
            if (reUseOldDeviceId) {
                // The server's deviceId is adopted before saving, so later getDeviceID calls
                // return it; an empty value keeps the local id.
                String tmpDeviceId = SafeMap.transformTo(userInfoMap, "deviceId", null);
                if (!TextUtils.isEmpty(tmpDeviceId)) {
                    DeviceUtils.setDeviceID(mContext, tmpDeviceId);
                }

            }

            // The token is saved only when non-empty, so a response without one keeps the previous
            // token.
            saveTokenToStorage(tokenInfo);
            Log.d(TAG, "用户登录成功,保存信息");
            saveUserInfoToStorage(userInfoMap);

            String uniqueId = SafeMap.transformTo(userInfoMap, "uniqueId", null);
            Log.d(TAG, "uniqueId = " + uniqueId);

            if (uniqueId != null) {
                Map mapObj = new HashMap();
                mapObj.put("alias", uniqueId);
                EventBus.getInstance().notify("EVENT_BIND_PUSH_ALIAS", mapObj);

                Log.d(TAG, "EVENT_BIND_PUSH_ALIAS 发送");
            }

            Log.d(TAG, "onUserLogin 调用");

            // The response map itself is modified, so EVENT_USER_LOGINED listeners see loginType
            // in it.
            response.put("loginType", this.loginType);

            EventBus.getInstance().notify("EVENT_USER_LOGINED", response);

            // The reply carries only the userInfo map, not the token.
            sendSuccess(action, userInfoMap);
        }
    }

    /**
     * Wraps the token string as {"token": value}, which is the map handleTokenLogin later loads,
     * enriches and posts.
     */
    private void saveTokenToStorage(String tokenInfo) {
        Log.d(TAG, "JS set token");
        if (TextUtils.isEmpty(tokenInfo)) {
            return;
        }
        Map token = new HashMap();
        token.put("token", tokenInfo);

        storager.setStorage("__app_sdk_TokenInfo", token);
    }

    private void removeTokenFromStorage() {
        storager.clearStorage("__app_sdk_TokenInfo", mContext);
    }

    private void saveUserInfoToStorage(Map userInfoMap) {
        Log.d(TAG, "保存用户信息开始");
        if (userInfoMap != null) {
            storager.setStorage("__app_sdk_UserInfo", userInfoMap);
            Log.d(TAG, "保存用户信息完成");
        }
    }

    /**
     * sendError and sendSuccess both go through this.mProxy, which digest sets on each call.
     */
    private void sendError(String action, int errCode, String errMsg) {
        Command command = CommandUtil.buildError(action, errCode, errMsg);
        this.mProxy.sendCommand(command);
    }

    private void sendSuccess(String action, Map data) {
        Command command = CommandUtil.build(action, data);
        this.mProxy.sendCommand(command);
    }

    /**
     * Runs on the UI thread and only when a container activity exists. A long toast appears only
     * for errCode 10041 with a message; errCode is cast to Integer.
     */
    private void showErrMessage(final Map err) {
        Log.d(TAG, "showErrMessage");
        if (mContainerAct != null) {
            mContainerAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer errCode = (Integer) err.get("errCode");
                    String errMsg = (String) err.get("errMsg");
                    if (errMsg != null && errCode != null && errCode == 10041) {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Stores the proxy for later replies, then dispatches by action. Each listed handler returns
     * true, and only an unlisted action makes this return false.
     */
    @Override
    public boolean digest(Command command, ICommandProxy mProxy) {
        boolean handle = true;
        Log.d(TAG, " UserProcessor " + command.action);
        this.mProxy = mProxy;
        switch (command.action) {
            case "user-tokenlogin":
                // 是否为token登录
                handle = handleTokenLogin(command.extra, mProxy);
                break;
            case "user-codelogin":
                // 是否为手机登录 弹出页面登录
                handle = handleCodeLogin(command.extra, mProxy);
                break;
            case "user-visitorlogin":
                // 是否为游客登录
                handle = handleVisitorLogin(command.extra, mProxy);
                break;
            case "user-account-register":
                // 是否账号注册
                handle = handleAccountRegister(command.extra, mProxy);
                break;
            case "user-account-login":
                // 是否账号密码登录
                handle = handleAccountLogin(command.extra, mProxy);
                break;
            case "user-account-reset-pwd":
                // 是否账号重置密码
                handle = handleAccountResetPwd(command.extra, mProxy);
                break;
            case "user-account-retri-pwd":
                // 是否账号找回密码
                handle = handleAccountRetrievePwd(command.extra, mProxy);
                break;
            case "user-send-verify-code":
                // 是否获取验证码
                handle = handleSendVerifyCode(command.extra, mProxy);
                break;
            case "user-mobile-login":
                // 是否手机验证码登录
                handle = handleMobileLogin(command.extra, mProxy);
                break;
            case "on_user_logined":
                // 是否为用户登录操作
                handle = handleOnUserLogin(command.extra, mProxy);
                break;
            case "switch-user":
                // 用户切换操作
                handle = handleSwitchUser(command.extra, mProxy);
                break;
            case "get-devie-info":
                // 获取安卓设备信息
                handle = handelDeviceInfo(command.extra, mProxy);

                break;
            case "user-logout":
                // 用户退出登录操作
                handle = handleUserLogout(command.extra, mProxy);
                break;
            case "user-try-bind":
                // 只绑定/非登录操作
                handle = handleTryBind(command.extra, mProxy);
                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }

    @Override
    public void onEvent(EventBus.EventWrap<Map> eventWrap) {
        if (eventWrap.event.equals("EVENT_QQ_GET_ACCESS_TOKEN")) {
            this.handleQQLogin(eventWrap.payload, this.mProxy);// 开始调用
        }
    }

    @Override
    public void onResume(Activity act) {
        Log.d(TAG, "onResume");
    }

    @Override
    public void register(GameSDKConfig conf) {
        Log.d(TAG, "register");
        mConfig = conf;

        Log.d(TAG, "gameId = " + mConfig.GameID);
        this.httpHelper = new IHttpHelper(conf);
        this.storager = new StorageHelper(conf, mContext);

        // 处理QQ平台的登录信息
        if (!isEventRegister) {
            EventBus.getInstance().on("EVENT_QQ_GET_ACCESS_TOKEN", this);
            isEventRegister = true;
        }
    }

    @Override
    public ProcessorResult syncDigest(Command command) {
        // 判断是否是该平台进行消息处理
        ProcessorResult result = new ProcessorResult();
        Object res = null;
        Log.d(TAG, "syncDigest " + command.action);
        switch (command.action) {
            case "user-getuserinfo":
                // 是否获取用户信息
                Log.d(TAG, "获取用户信息 syncDigest ");
                result.handle = true;
                res = this.getUserInfo();
                break;
            case "user-getIMEI":
                // 是否获取IMEI
                result.handle = true;
                res = SystemUtils.getDeviceImei(this.mContainerAct);
                break;
            default:
                result.handle = false;
                return result;
        }
        result.result = res;
        return result;
    }
}
