/*
 * Supplies signs to the Tencent AAI speech SDK by asking the game's voice server to sign the
 * string the SDK passes in. getAudioRecognizeSign builds a JSON body from the game id, the
 * player's uniqueId, fixed device and type tags and the source string. It posts that body to an
 * encoded sign URL and returns the "sign" field of the reply. errCallback is handed to
 * HttpUtils.postVoiceSign with the request.
 */
package com.lanbero.gamesdk.plugin.voice.tencent.asr;

import android.content.Context;

import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SignHttpErrorCallback;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.tencent.aai.auth.AbsCredentialProvider;

import java.util.HashMap;
import java.util.Map;

public class ServerCredentialProvider implements AbsCredentialProvider
{
    private static final String TAG = "VoiceProcessor";
    private Context context;
    private SignHttpErrorCallback errCallback;
    private GameSDKConfig config = null;
    private String uniqueId = null;
    public ServerCredentialProvider(Context context, GameSDKConfig config, SignHttpErrorCallback callBack,String uniqueId)
    {
        this.config = config;
        this.context = context;
        this.errCallback = callBack;
        this.uniqueId = uniqueId;
    }


    /**
     * The SDK calls this with the text to sign. It returns the server's sign, or null when the
     * post yields no map or the map has no "sign" key.
     */
    @Override
    public String getAudioRecognizeSign(String source) {
        String signUrl = HostUtils.getVoiceHost(config) + "/speech-recognize-server/api/v1/speech/sign";
        Log.e(TAG,"signUrl ="+signUrl);

        HashMap<String, Object> params = new HashMap<String, Object>();
        String paramStr = "";

        // gameId is sent as a string. uniqueId is left out of the body when it is null, rather
        // than sent as null.
        if (config != null) {
            params.put("gameId", String.valueOf(config.GameID));
        }

        if (uniqueId != null) {
            params.put("uniqueId", uniqueId);
            Log.e(TAG,"uniqueId ="+uniqueId);
        }

        params.put("tp", "tencentSDK");
        params.put("source", source);
        params.put("device", "Android");

        params.put("statOnly", false);

        paramStr = HttpUtils.mapToJSONStr(params);
        Log.e(TAG,"paramStr ="+paramStr);

        // The same paramStr goes into CommonUtil.encodeUrl, together with the SDK version and game
        // id, and is also sent as the post body.
        String encodeUrl = CommonUtil.encodeUrl(signUrl, config.sdkVersion, config.GameID, paramStr);
        Log.e(TAG,"encodeUrl ="+encodeUrl);

        Map<String, Object> map = HttpUtils.postVoiceSign(encodeUrl, paramStr,errCallback);
        String sign = null;
        if(map != null) {
            sign = (String) map.get("sign");
        }
        // The log shows only whether a sign came back, masked as ***, never its value.
        Log.e(TAG,"sign ="+(sign != null ? "***" : null));

        return sign;
    }




}
