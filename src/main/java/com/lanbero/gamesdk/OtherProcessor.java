/*
 * Answers the get-rtc-token command by posting a signing request to the voice host and replying
 * through the proxy. register must run first, because it keeps the config and builds the storage
 * helper used to read saved user info. The request body is a JSON string built from the command's
 * extra map, the game id and the stored unique id when one exists. The reply goes out under the
 * same action, carrying either the signed data or an error code.
 */
package com.lanbero.gamesdk;

import android.content.Context;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SignHttpErrorCallback;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class OtherProcessor extends BaseCommandProcessor {
    private static final String TAG = "OtherProcessor";
    private GameSDKConfig mConfig;
    private ICommandProxy mProxy;
    private IHttpHelper httpHelper;
    private StorageHelper storager;


    public OtherProcessor(Context context) {
        super(context);
    }

    /**
     * This must run before any digest call, because getAudioRecognizeSign dereferences mConfig and
     * getUserInfo uses storager.
     */
    @Override
    public void register(GameSDKConfig sdkCfg) {
        super.register(sdkCfg);
        mConfig = sdkCfg;
        httpHelper = new IHttpHelper(mConfig);
        storager = new StorageHelper(sdkCfg, mContext);
        Log.d(TAG, "register");
    }

    private void sendError(final String action, int code, String msg) {
        Log.d(TAG, "sendError action:" + action);
        mProxy.sendCommand(CommandUtil.buildError(action, code, msg));
    }

    @Override
    public boolean digest(Command cmd, ICommandProxy proxy) {
        // Any action other than get-rtc-token returns false.
        mProxy = proxy;
        switch (cmd.action) {
            case Consts.REQ_ACTION_GET_RTC_TOKEN:
                return this.getAudioRecognizeSign(cmd.extra);

        }
        return false;
    }
    /**
     * extra must hold "uid", "role" and "expired" as Integer values; a missing entry throws
     * NullPointerException when unboxed, and another type such as Long throws ClassCastException.
     */
    public boolean getAudioRecognizeSign(final Map extra) {
        //获取参数
        String channelName = (String) extra.get("channelName");
        int uid = (int) extra.get("uid");
        int role = (int) extra.get("role");
        int expired = (int) extra.get("expired");
        String signUrl = HostUtils.getVoiceHost(this.mConfig) + Consts.PATH_SPEECH_RECOGNIZE_TOKEN_SIGN_URL;
        Log.e(TAG, "signUrl =" + signUrl);
        HashMap<String, Object> map = new HashMap<>();

        if (mConfig != null) {
            // The game id is sent as a string, while uid, role and expired go into the JSON as
            // numbers.
            map.put("gameId", String.valueOf(mConfig.GameID));
        }

        // 获取用户信息
        UserInfo userInfo = this.getUserInfo();
        String uniqueId = null;
        if (userInfo != null) {
            uniqueId = this.getUserInfo().uniqueId;
        }
        // The uniqueId field is sent only when user info was saved earlier under the user-info key
        // and it has a unique id.
        if (uniqueId != null) {
            map.put("uniqueId", uniqueId);
            Log.e(TAG, "uniqueId =" + uniqueId);
        }
        map.put("channelName", channelName);
        map.put("uid", uid);
        map.put("role", role);
        map.put("expired", expired);
        String paramStr = HttpUtils.mapToJSONStr(map);
        Log.e(TAG, "paramStr =" + paramStr);
        // The URL is encoded from the sign URL, SDK version, game id and the same JSON string that
        // is posted as the body.
        String encodeUrl = CommonUtil.encodeUrl(signUrl, this.mConfig.sdkVersion, this.mConfig.GameID, paramStr);
        Log.e(TAG, "encodeUrl =" + encodeUrl);
        // The sign data comes back as a return value, and the failure callback separately reports
        // error 2001 under the same action.
        Map signData = HttpUtils.postVoiceSign(encodeUrl, paramStr, new SignHttpErrorCallback() {
            @Override
            public void fail(Map<String, Object> result) {
                sendError(Consts.REQ_ACTION_GET_RTC_TOKEN, 2001, "网络错误");

            }
        });
        Log.d(signData);
        // A null result is reported as error 2003.
        if (signData != null) {
            mProxy.sendCommand(CommandUtil.build(Consts.REQ_ACTION_GET_RTC_TOKEN, signData));
        } else {
            sendError(Consts.REQ_ACTION_GET_RTC_TOKEN, 2003, "请求签名数据为空");
        }

        // Returns true whatever the outcome, because failures are reported through reply commands.
        return true;
    }

    /**
     * Returns null when nothing is stored under the user-info key; otherwise it converts the
     * stored map into a UserInfo.
     */
    private UserInfo getUserInfo() {
        Log.d(TAG, "getUserInfo");
        Map dict = storager.getStorage(Consts.STORAGE_KEY_USERINFO);
        if (dict != null) {
            return UserInfo.transFormToUserInfo(dict);
        }
        return  null;
    }



    }
