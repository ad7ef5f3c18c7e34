/*
 * Supplies recognition signatures to the AAI SDK by asking the game's voice server.
 * getAudioRecognizeSign builds a JSON body from the game ID, the stored user's uniqueId and the
 * path the SDK passes in. It folds that body into the URL through CommonUtil.encodeUrl, then
 * returns the POST response as the sign.
 */
package com.lanbero.gamesdk.plugin.pcm;

import android.content.Context;

import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.tencent.aai.auth.AbsCredentialProvider;

import java.util.HashMap;
import java.util.Map;

public class ServerCredentialProvider implements AbsCredentialProvider {

    private final static String TAG = "VoiceProcessor";



    private GameSDKConfig config = null;
    public ServerCredentialProvider(Context context, GameSDKConfig config) {
        this.config = config;
        this.storager = new StorageHelper(config, context);
    }

    private StorageHelper storager;

    /**
     * Reads the user record saved under "__app_sdk_UserInfo" and returns null when there is no
     * storage or no record; the caller then sends no uniqueId.
     */
    private UserInfo getUserInfo() {
        if (storager == null) return null;

        Map userInfoM = storager.getStorage("__app_sdk_UserInfo");

        if (userInfoM != null) {
            return UserInfo.transFormToUserInfo(userInfoM);
        }
        return null;
    }


    @Override
    public String getAudioRecognizeSign(String qcloudPath) {
        String URL = HostUtils.getVoiceHost(config) + "/speech-recognize-server/api/v1/speech/sign";

        Map<String, Object> paramMap = new HashMap<>();
        if (config != null) {
            paramMap.put("gameId", String.valueOf(config.GameID));
        }
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            paramMap.put("uniqueId", String.valueOf(userInfo.uniqueId));
        }

        paramMap.put("tp","tencentSDK");
        paramMap.put("source", qcloudPath);
        paramMap.put("device", "Android");
        // statOnly is put as a Boolean, while every other value here is a string.
        paramMap.put("statOnly", false);

        String params = HttpUtils.mapToJSONStr(paramMap);
        URL = CommonUtil.encodeUrl(URL, config.sdkVersion, config.GameID, params);

        // The response text goes back to the SDK unchanged as the signature, whatever
        // postVoiceSign returns.
        return HttpUtils.postVoiceSign(URL, params);
    }


}
