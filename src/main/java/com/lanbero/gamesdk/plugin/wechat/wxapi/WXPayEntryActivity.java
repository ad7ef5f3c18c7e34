/*
 * Receives WeChat payment callbacks. The activity hands each intent to an IWXAPI built with the
 * configured app ID. For a pay response it publishes EVENT_PAY_END with a status and the payment
 * type, then sends one command to the SDK. That command reports success, cancel or failure under
 * the wx-pay action. Every response closes the activity.
 */
package com.lanbero.gamesdk.plugin.wechat.wxapi;

import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_PAY_CANCEL;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_PAY_FAIL;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Global;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.plugin.wechat.Consts;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";

	//支付实体类
	private IWXAPI api;

	/**
	 * PAY_STATUS and PAY_TYPE are the keys of the EVENT_PAY_END map. PAY_STATUS is "success",
	 * "cancel" or "error", and PAY_TYPE is always "weChat".
	 */
	private static final String PAY_STATUS = "payStatus";

	private static final String PAY_TYPE = "payType";

	private static final String WECHAT = "weChat";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.d(TAG,"WXPayEntryActivity appID : " + Global.getInstance().sdk().gameConfig().WeChatAppID);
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
		// This stores the newest intent before handling it, so getIntent() stays current.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "resp.errCode=" + resp.errCode + " "
				+ resp.errStr + " " + resp.openId);
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// The command defaults to success and is replaced only in the cancel and error
			// branches.
			Command cmd = CommandUtil.buildSuccess(Consts.REQ_ACTION_WX_PAY);
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Log.d(TAG, "wx pay success");
				Map<String, String> payResult = new HashMap<>();
				payResult.put(PAY_STATUS, "success");
				payResult.put(PAY_TYPE, WECHAT);
				// Each branch publishes EVENT_PAY_END before the command reaches the SDK.
				EventBus.getInstance().notify("EVENT_PAY_END",payResult);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Log.d(TAG, "wx pay cancel");
				Map<String, String> payResult = new HashMap<>();
				payResult.put(PAY_STATUS, "cancel");
				payResult.put(PAY_TYPE, WECHAT);
				EventBus.getInstance().notify("EVENT_PAY_END",payResult);
				// A cancel gets its own meta code and a fixed message instead of WeChat's errStr.
				cmd = CommandUtil.buildError(Consts.REQ_ACTION_WX_PAY, META_CODE_WX_PAY_CANCEL, "支付取消");

			} else {
				Log.d(TAG, "wx pay err");
				Map<String, String> payResult = new HashMap<>();
				payResult.put(PAY_STATUS, "error");
				payResult.put(PAY_TYPE, WECHAT);
				EventBus.getInstance().notify("EVENT_PAY_END",payResult);
				// Any other error code uses the pay-fail meta code, with WeChat's errStr as the
				// message.
				cmd = CommandUtil.buildError(Consts.REQ_ACTION_WX_PAY, META_CODE_WX_PAY_FAIL, resp.errStr);
			}
			// Only pay responses send a command. Other types are just logged before finishing.
			Global.getInstance().sdk().onRespMessage(cmd);
		}
        Log.d(TAG,"JS onPayFinish, errCode = "+resp.errCode);
		finish();
	}
}
