/*
 * Receives WeChat callbacks for login, sharing and mini-program launches. It builds an IWXAPI for
 * the configured app ID and passes each launching or re-delivered intent to handleIntent, which
 * calls back into onResp. onResp branches on the response type. A login result is published on the
 * event bus and becomes a get-code command for the SDK. A mini-program result is only logged. A
 * share result becomes a WeChatProcessor command; success and uncategorised failures also write a
 * share-end log from the static fields WeChatShare filled when the share began. The activity
 * finishes after every response.
 */
package com.lanbero.gamesdk.plugin.wechat.wxapi;

import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_GETCODE_ERROR;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_USER_CANCEL;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Global;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.common.wechat.WechatLogUtils;
import com.lanbero.gamesdk.plugin.wechat.Consts;
import com.lanbero.gamesdk.plugin.wechat.WeChatProcessor;
import com.lanbero.gamesdk.plugin.wechat.WeChatShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信回调入口类（登陆、分享、小程序）
 **/
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    //微信封装对象
    private IWXAPI api;

    /**
     * Turns a WeChat error code into a short state name for the login event. For example,
     * ERR_USER_CANCEL becomes "USER_CANCEL". Any code not listed gives an empty string, so the
     * event still carries a wx_state key.
     */
    private String getLoginResult(int errorCode) {
        switch (errorCode) {
            case BaseResp.ErrCode.ERR_OK:
                return "OK";
            case BaseResp.ErrCode.ERR_COMM:
                return "COMM";
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return "USER_CANCEL";
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                return "SENT_FAILED";
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                return "AUTH_DENIED";
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                return "UNSUPPORT";
            case BaseResp.ErrCode.ERR_BAN:
                return "BAN";
            default:
                return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must be set here before any intent is handled, because onNewIntent reuses it. If
        // handleIntent throws, the exception is printed, onResp is never reached and finish() is
        // not called from this path.
        api = WXAPIFactory.createWXAPI(this, Global.getInstance().sdk().gameConfig().WeChatAppID, false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This replaces the stored intent so that later getIntent() calls see the newest callback
        // rather than the first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * @param baseResp 处理返回状态，成功或者失败
     */
    @Override
    public void onResp(BaseResp baseResp) {

        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//登陆回调
            int err = baseResp.errCode;
            //微信授权登陆
            SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
            Log.d(TAG, "发送授权回调");
            Log.d(TAG, "onResp authResp.code = " + resp.code);
            String state = getLoginResult(err);
            Map<String, String> loginResult = new HashMap<>();
            loginResult.put("wx_state", state);
            // String.valueOf turns a null code into the text "null", so the map never holds a null
            // value.
            loginResult.put("wx_code", String.valueOf(resp.code));
            // The login event goes out for every result, success or failure, before the command is
            // built.
            EventBus.getInstance().notify("EVENT_WECHAT_LOGIN_RESULT",loginResult);

            Command cmd;
            //返回消息类型
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Log.d(TAG, "onResp errCode = 0");
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("code", resp.code);
                Log.d(TAG, "onResp send Command:" + err);
                cmd = CommandUtil.build(Consts.REQ_ACTION_WX_GETCODE, data);

            } else {
                Log.d(TAG, "onResp errCode=" + err);
                // -20004 covers every login failure except a cancel (-20006) and a ban (10045).
                int code = META_CODE_WX_GETCODE_ERROR;
                if (err ==BaseResp.ErrCode.ERR_BAN)
                    code =  10045;
                else if (err == BaseResp.ErrCode.ERR_USER_CANCEL)
                    code = META_CODE_WX_USER_CANCEL;
                // errStr from WeChat becomes the error message. The code is -20004 unless the
                // remap above applies.
                cmd = CommandUtil.buildError(Consts.REQ_ACTION_WX_GETCODE, code, baseResp.errStr);

            }
            //发送command
            Global.getInstance().sdk().onRespMessage(cmd);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            //跳转小程序的回调，可获取extMsg
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData =launchMiniProResp.extMsg;
            // The extMsg returned by the mini-program is only logged here and is not passed on.
            Log.d(TAG, "launchMiniProResp" + extraData);
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            //微信分享回调
            if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // Cancel, denied and send-failed results only send an error command. No share-end
                // log is written for these three.
                WeChatProcessor.SendErrCommand("分享取消",BaseResp.ErrCode.ERR_USER_CANCEL);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                WeChatProcessor.SendErrCommand("分享失败,授权被拒绝",BaseResp.ErrCode.ERR_AUTH_DENIED);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
              WeChatProcessor.SendErrCommand("分享发送失败",BaseResp.ErrCode.ERR_SENT_FAILED);
            }
            else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK)//分享成功
            {
                WeChatProcessor.SendCommand();
                // The log reads the static fields set by the most recent WeChatShare wrapper call.
                // Status 0 with "suc" marks success.
                WechatLogUtils.sdkShareEnd(WeChatShare.shareTitle,WeChatShare.shareImageUrl,WeChatShare.shareFrom, WeChatShare.contentType,0,"suc");;
            }
            else {
                // Any other non-OK code sends a generic failure and logs status 1 with "fail".
                WeChatProcessor.SendErrCommand("分享失败",baseResp.errCode);
                WechatLogUtils.sdkShareEnd(WeChatShare.shareTitle,WeChatShare.shareImageUrl,WeChatShare.shareFrom, WeChatShare.contentType,1,"fail");;
            }
        }

        // This runs for every response type, including unhandled ones, so the activity never stays
        // open after a callback.
        finish();
    }
}
