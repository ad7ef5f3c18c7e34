/*
 * Runs one-tap mobile login through OneKeyLoginManager. register starts the native SDK init and,
 * on success, a phone-number prefetch; their callbacks record progress in state and stateErrMsg. A
 * later start-auth command checks the network and state, then opens the authorization page. A
 * token from that page is posted as a ticket to the user-center login endpoint, and the reply is
 * stored, broadcast on EventBus and answered to the proxy as a success command. Failure paths send
 * an error or status command and clear isStartAuth. register has to run before digest, because
 * digest and the login request both read config.
 */
package com.lanbero.gamesdk.plugin.onekey;

import static com.lanbero.gamesdk.common.Consts.META_CODE_LOGIN_ERROR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
import com.tencent.tendinsv.OneKeyLoginManager;
import com.tencent.tendinsv.listener.GetPhoneInfoListener;
import com.tencent.tendinsv.listener.InitListener;
import com.tencent.tendinsv.listener.OneKeyLoginListener;
import com.tencent.tendinsv.listener.OpenLoginAuthListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键注册登录插件处理类
 */
public class OneKeyProcessor extends BaseCommandProcessor {
    private static final String TAG = "OneKeyProcessor";
    private GameSDKConfig config = null;
    private Context context = null;
    private IHttpHelper httpHelper;
    private UserInfo mUserInfo;
    private StorageHelper storager;
    /**
     * Holds one of the STATE_ constants. It is written only from register, SDK callbacks,
     * finishAuth and the sign-error branch of startAuthPage, and read by digest and startAuthPage.
     */
    private int state = 0;
    /**
     * Text sent with code 100001 when startAuthPage finds state equal to STATE_INIT_ERR.
     */
    private String stateErrMsg = null;
    //初始化状态
    private static final int STATE_NOT_INIT = 0;
    private static final int STATE_SDK_INIT = 1;
    private static final int STATE_START_AUTH = 2;
    private static final int STATE_INIT_ERR = -1;
    private static final int STATE_SDK_SIGN_ERROR = 3;
    /**
     * Becomes true only after the page reports code 1000 on opening. While it is true,
     * startAuthPage returns at once, so a repeated start command does not open a second page.
     */
    private boolean isStartAuth = false;

    /**
     * Handed to the page UI config in startAuthPage. Views 20000 and 20001 each send a status
     * command and post their own EventBus event; a click on any view then clears isStartAuth and
     * closes the page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == 20000) {
                sendCommand(Consts.REQ_START_AUTH, 20000, "切换其他登录方式", mProxy);
                EventBus.getInstance().notify("EVENT_ONEKEY_OTHER", null);
            } else if (v.getId() == 20001) {
                sendCommand(Consts.REQ_START_AUTH, 20001, "用户关闭页面", mProxy);
                EventBus.getInstance().notify("EVENT_ONEKEY_CLOSE", null);
            }
            isStartAuth = false;
            OneKeyLoginManager.getInstance().finishAuthActivity();
        }
    };

    /**
     * The context is kept so the native SDK calls can use its application context.
     */
    public OneKeyProcessor(Context context) {
        super(context);
        this.context = context;
        isStartAuth = false;
    }

    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
    }

    @Override
    public boolean digest(Command command, ICommandProxy proxy) {
        Log.d(TAG, "digest command:" + command.action);
        switch (command.action) {
            case Consts.REQ_INIT_SDK:
                // Re-runs init only when state is STATE_NOT_INIT or STATE_INIT_ERR, that is, below
                // 1, and an app id exists. For example, state 3 after a signature failure is
                // skipped until startAuthPage resets it to 0.
                if (state < STATE_SDK_INIT && config.OneKeyAppId != null) {
                    nativeSDKInit(config.OneKeyAppId);
                }
                break;
            case Consts.REQ_START_AUTH:
                startAuthPage();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; no login step depends on activity results.
        Log.d(TAG, "requestCode = " + requestCode + " | resultCode = " + resultCode);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void register(GameSDKConfig config) {
        super.register(config);
        this.config = config;
        httpHelper = new IHttpHelper(config);
        storager = new StorageHelper(config, mContext);
        if (config.OneKeyAppId != null) {
            OneKeyLoginManager.getInstance().setDebug(true);
            Log.d(TAG, "Onekey Appid " + config.OneKeyAppId);
            nativeSDKInit(config.OneKeyAppId);
        } else {
            Log.d(TAG, "OneKeyAppId未获取到");
            state = STATE_INIT_ERR;
            stateErrMsg = "OneKeyAppId未获取到";
        }

    }

    @Override
    public void unbindActivity() {
        super.unbindActivity();
    }

    /**
     * 调用一键注册登录接口
     */
    private boolean handleOneKeyLogin(Map params,final ICommandProxy proxy) {
        Log.d(TAG, "一键登录启动登录流程");
        Map<String, Object> message = new HashMap<>();
        message.put("gameId", config.GameID);
        message.put("deviceId", DeviceUtils.getDeviceID(mContext) + "");
        message.put("tp", "app-one-key-mobile");
        final String ticket = params != null ? (String) params.get("ticket") : null;
        // Appending "" turns a missing ticket into the text "null"; the key is still sent.
        message.put("ticket", ticket + "");
        //渠道
        if (!TextUtils.isEmpty(config.channel)) {
            message.put("channel", config.channel);
        }
        // 过滤硬件ID
        String deviceImei = SystemUtils.getDeviceImei(mContainerAct);
        // hardwareId is added only when the IMEI read is non-empty, while imei below is always
        // sent, as "null" if absent.
        if (!TextUtils.isEmpty(deviceImei)) {
            message.put("hardwareId", deviceImei);
        }
        String imei = SystemUtils.getDeviceImei(mContainerAct);
        String oaid = Miit.oaid;
        String vaid = Miit.vaid;
        String aaid = Miit.aaid;
        String androidID = SystemUtils.getAndroidID(mContainerAct);
        String mac = DeviceUtils.getMac(mContext);
        message.put("imei", imei + "");
        message.put("sysInfo", "{\"system\":\"Android\"}");
        message.put("oaId", oaid + "");
        message.put("vaId", vaid + "");
        message.put("aaId", aaid + "");
        message.put("androidId", androidID + "");
        // mac is put without the "" suffix, so this value can be null where its neighbours become
        // text.
        message.put("mac", mac);
        String signPrint = new SignCheck(mContext).getCertificateSHA1Fingerprint();
        message.put("signPrint", signPrint);
        if (config.blackBox != null)
            message.put("tongdunBlackBox", config.blackBox);
        final String url = HostUtils.getUserCenterHost(config) + "/ucenter-app-server/api/v3/login";
        //加密格式
        String params_str = HttpUtils.mapToJSONStr(message);  //转化为JSON格式
        // The encoded path, not url, is what gets posted. It is derived from the url, SDK version,
        // game id and the JSON form of message.
        String path = CommonUtil.encodeUrl(url, config.sdkVersion, config.GameID, params_str);  //加密替换

        // On failure a toast may show and then an error goes out. On success onUserLogin runs with
        // requireIssuerCode false, so its deviceId branch is skipped.
        httpHelper.postJSON(path, message, new HttpHandler() {
            @Override
            public void fail(Map error) {
                showErrMessage(error);
                onError(error, Consts.REQ_START_AUTH, META_CODE_LOGIN_ERROR);
            }

            @Override
            public void success(Map response) {
                onUserLogin(response, Consts.REQ_START_AUTH, true, false);
            }
        });
        return true;
    }

    //初始化SDK
    private void nativeSDKInit(String appId) {
        Log.d(TAG, "nativeSDKInit");
        OneKeyLoginManager.getInstance().init(context.getApplicationContext(), appId, new InitListener() {
            @Override
            public void getInitStatus(int _code, String _result) {
                Log.d(TAG, "getInitStatus  code =" + _code + " | msg= " + _result);
                if (_code == 1022) {
                    state = STATE_SDK_INIT;
                    Log.d(TAG, "初始化sdk成功");
                    startPreInit();
                } else if (_code == 1019){
                    state = STATE_SDK_SIGN_ERROR;
                    stateErrMsg = "包签名校验不通过";
                    Log.d(TAG, "Onekey code = " + _code);
                }  else {
                    state = STATE_NOT_INIT;
                    stateErrMsg = "初始化sdk失败";
                    Log.d(TAG, "Onekey code = " + _code);
                }
            }
        });
    }

    /**
     * errCode may be any Number and falls back to defaultCode when absent. For example,
     * {errMsg:"x"} with default META_CODE_LOGIN_ERROR sends that code with message "x".
     */
    private void onError(Map error, String action, int defaultCode) {
        Number _actionCode = (Number) error.get("errCode");
        String actionMsg = (String) error.get("errMsg");
        int actionCode = _actionCode != null ? _actionCode.intValue() : defaultCode;
        sendError(action, actionCode, actionMsg);
    }

    /**
     * The token and user info are saved first. EVENT_USER_LOGINED and the success command follow,
     * and the page is closed last.
     */
    private void onUserLogin(Map response, String action, boolean requireNotice, boolean requireIssuerCode) {
        if (response == null) {
            sendError(action, META_CODE_LOGIN_ERROR, "response is null");
            return;
        }
        Log.d(TAG, "用户登录成功,保存信息");
        Map _userInfo = SafeMap.transformTo(response, "userInfo", null);
        // needLogin defaults to false when absent.
        Boolean _needLogin = SafeMap.transformTo(response, "needLogin", false);
        String _token = SafeMap.transformTo(response, "token", null);
        UserInfo ui = UserInfo.transFormToUserInfo(_userInfo);
        Log.d(TAG, "JS login info" + _userInfo);
        if (_userInfo != null) {
            _userInfo.put("code", 0);
            _userInfo.put("msg", "success");
        }
        // If needLogin is true, or userInfo is missing or cannot be turned into a UserInfo,
        // nothing is saved and a need-login error is sent. code and msg may already have been
        // written into userInfo by then.
        if (_needLogin || _userInfo == null || ui == null) {
            sendError(action, META_CODE_LOGIN_ERROR, "need login");
            return;
        }
        // Copies the server's deviceId into local device storage only when requested and
        // non-empty.
        if (requireIssuerCode) {
            String deviceId = SafeMap.transformTo(_userInfo, "deviceId", null);
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceUtils.setDeviceID(mContext, deviceId);
            }
        }
        saveTokenToStorage(_token);
        Log.d(TAG, "用户登录成功,保存信息");
        saveUserInfoToStorage(_userInfo);
        String uniqueId = SafeMap.transformTo(_userInfo, "uniqueId", null);
        Log.d(TAG, "uniqueId = " + uniqueId);
        // The push alias event is posted only when the user info carries a uniqueId.
        if (uniqueId != null) {
            Map _uniqueId_payload = new HashMap();
            _uniqueId_payload.put("alias", uniqueId);
            EventBus.getInstance().notify("EVENT_BIND_PUSH_ALIAS", _uniqueId_payload);
            Log.d(TAG, "EVENT_BIND_PUSH_ALIAS 发送");
        }

        Log.d(TAG, "onUserLogin 调用");
        // loginType is written into the server response map itself before that map is broadcast.
        response.put("loginType", "onekey_login");
        EventBus.getInstance().notify("EVENT_USER_LOGINED", response);

        sendSuccess(action, _userInfo);
        // finishAuth resets state to STATE_NOT_INIT, which lets a later REQ_INIT_SDK run init
        // again.
        finishAuth();
    }

    private void saveTokenToStorage(String _token) {
        Log.d(TAG, "JS set token");
        // A null or empty token leaves the stored token unchanged.
        if (TextUtils.isEmpty(_token)) {
            return;
        }
        final Map dataToSet = new HashMap();
        dataToSet.put("token", _token);
        storager.setStorage("__app_sdk_TokenInfo", dataToSet);
    }

    private void saveUserInfoToStorage(Map info) {
        Log.d(TAG, "保存用户信息开始");
        if (info != null) {
            // Also refreshes the in-memory mUserInfo, keeping it in step with what is stored.
            mUserInfo = UserInfo.transFormToUserInfo(info);
            storager.setStorage("__app_sdk_UserInfo", info);
            Log.d(TAG, "保存用户信息完成");
        }
    }

    //底层状态回调
    private void sendCommand(final String action, final int code, final String msg, ICommandProxy proxy) {
        HashMap<String,Object> _msg = new HashMap<String, Object>();
        _msg.put("code",code);
        _msg.put("msg",msg);
        Command command = CommandUtil.build(action,_msg);
        if (proxy != null)
            proxy.sendCommand(command);
    }
    //回调失败
    private void sendError(final String action, final int code, final String errStr) {
        // Unlike sendCommand, this builds an error command and sends it through mProxy rather than
        // a passed proxy.
        Command command = CommandUtil.buildError(action, code, errStr);
        mProxy.sendCommand(command);
    }

    //回调成功
    private void sendSuccess(final String action, final Map msg) {
        // Writes code 0 and msg into the caller's map itself, so the same map goes out as the
        // command payload.
        msg.put("code", 0);
        msg.put("msg", "success");
        Command command = CommandUtil.build(action, msg);
        mProxy.sendCommand(command);
    }

    //注销所有
    private void finishAuth() {
        // Closes the page and drops every registered SDK listener before resetting state.
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
        state = STATE_NOT_INIT;
    }

    /**
     * 显示错误信息
     */
    private void showErrMessage(final Map errMap) {
        Log.d(TAG, "showErrMessage");
        // Does nothing when no container activity is bound; otherwise the check and toast run on
        // the UI thread.
        if (mContainerAct != null) {
            mContainerAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // errCode is read as any Number, as onError does; a missing one reads as 0. Only
                    // code 10041 with a message shows a toast.
                    int errCode = SafeMap.transformTo(errMap, "errCode", 0);
                    String errMsg = (String) errMap.get("errMsg");
                    if (errMsg != null && errCode == 10041) {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    //开始拉起授权页
    private void startAuthPage() {
        // Checks run in this order: page already open, no network (100002), STATE_INIT_ERR (100001
        // with stateErrMsg), then STATE_SDK_SIGN_ERROR (error 10045). Each failure posts
        // EVENT_ONEKEY_START with success false and closes any page. Any other state, including
        // STATE_NOT_INIT and STATE_SDK_INIT, still goes on to open the page.
        Log.d(TAG, "startAuthPage");
        if (isStartAuth) {
            return;
        }
        if(!SystemUtils.isNetworkConnected(mContext)){
            sendCommand(Consts.REQ_START_AUTH,100002,"网络无法访问",mProxy);
            // isStartAuth is already false here, since the guard above returned otherwise; it is
            // cleared again as in the other failure branches.
            isStartAuth = false;
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("success", false);
            EventBus.getInstance().notify("EVENT_ONEKEY_START", payload);
            OneKeyLoginManager.getInstance().finishAuthActivity();
            OneKeyLoginManager.getInstance().removeAllListener();
            return;
        }
        if (state == STATE_INIT_ERR) {
            sendCommand(Consts.REQ_START_AUTH,100001,stateErrMsg,mProxy);
            isStartAuth = false;
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("success", false);
            EventBus.getInstance().notify("EVENT_ONEKEY_START", payload);
            OneKeyLoginManager.getInstance().finishAuthActivity();
            OneKeyLoginManager.getInstance().removeAllListener();
            return;
        }
        if (state == STATE_SDK_SIGN_ERROR){
            Command command = CommandUtil.buildError(Consts.REQ_START_AUTH, 10045, "包签名校验不通过");
            if (mProxy != null)
                mProxy.sendCommand(command);
            isStartAuth = false;
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("success", false);
            EventBus.getInstance().notify("EVENT_ONEKEY_START", payload);
            OneKeyLoginManager.getInstance().finishAuthActivity();
            OneKeyLoginManager.getInstance().removeAllListener();
            // This is the only branch that resets state, so REQ_INIT_SDK can try init again after
            // a signature failure.
            state = STATE_NOT_INIT;
            return;
        }
        // 在拉起授权页之前，对授权页进行一些自定义设置
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getDialogUiConfig(context.getApplicationContext(), clickListener), null);
        // 拉起授权页
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int _code, String _result) {
                // Only code 1000 counts as opened. Any other code is sent back unchanged as the
                // status command's code.
                if (1000 == _code) {
                    isStartAuth = true;
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("success", true);
                    EventBus.getInstance().notify("EVENT_ONEKEY_START", payload);
                    Log.d(TAG, "拉起授权页成功");
                } else {
                    sendCommand(Consts.REQ_START_AUTH, _code, "拉起授权页失败", mProxy);
                    Log.d(TAG, "拉起授权页失败");
                    isStartAuth = false;
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("success", false);
                    EventBus.getInstance().notify("EVENT_ONEKEY_START", payload);
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    OneKeyLoginManager.getInstance().removeAllListener();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                //_code==1011是用户从授权页返回
                if (1011 == code) {
                    Log.d(TAG, "用户点击授权页返回： _code==" + code + "   _result=" + result);

                    sendCommand(Consts.REQ_START_AUTH, code, "用户点击返回", mProxy);

                    isStartAuth = false;
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    return;
                } else if (1000 == code) {
                    // 用户点击登录按钮，获取token成功
                    //成功code==1000  result是token
                    String token = null;
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        token = jsonObj.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("success", true);
                    EventBus.getInstance().notify("EVENT_ONEKEY_LOGIN", payload);
                    Log.d(TAG, "用户点击登录获取token成功： _code==" + code);

                    HashMap<String, Object> body = new HashMap<>();
                    body.put("ticket", token);
                    // The login outcome reaches the proxy later, from onUserLogin or onError. The
                    // cleanup below closes the page right after the request is issued.
                    handleOneKeyLogin(body, mProxy);
                } else {
                    //失败 _result是错误码和相关错误信息
                    sendCommand(Consts.REQ_START_AUTH, code, "获取token失败", mProxy);
                    Log.d(TAG, "用户点击登录获取token失败： _code==" + code + "   _result=" + result);
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("success", false);
                    EventBus.getInstance().notify("EVENT_ONEKEY_LOGIN", payload);
                }
                // Reached by both the token branch and the failure branch.
                isStartAuth = false;
                OneKeyLoginManager.getInstance().finishAuthActivity();
                OneKeyLoginManager.getInstance().removeAllListener();
            }
        });
    }

    /**
     * Runs only after init reports 1022. Code 1022 here moves state to STATE_START_AUTH. Any other
     * code sets STATE_INIT_ERR, so the next start command reports 100001 with the prefetch failure
     * message.
     */
    private void startPreInit() {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String msg) {
                Log.d(TAG, "预取号");
                Log.d(TAG, "getPhoneInfoStatus  code =" + code + " | msg= " + msg);
                String stateMsg;
                if (code == 1022) {
                    state = STATE_START_AUTH;
                    stateMsg = "预取号成功";

                } else {
                    Log.d(TAG,"预取号错误 code=" + code + " | message =" + msg);
                    state = STATE_INIT_ERR;
                    stateErrMsg = "预取号失败";
                    stateMsg = stateErrMsg;
                }
                Log.d(TAG,stateMsg);
            }
        });
    }
}
