/*
 * Handles the Alipay pay command: it checks the order string, emits a pay-start event, then runs
 * the blocking Alipay SDK call on a new thread and maps its status code to a success, cancel or
 * failure reply plus an EVENT_PAY_END event. The requesting proxy is also kept in aliPayProxy so
 * that onActivityDestroyed can report a failure when the H5 pay page closes first; the pay thread
 * clears it once a result arrives. Result replies use the proxy passed into digest; only the
 * page-close reply uses the remembered one.
 */
package com.lanbero.gamesdk.plugin.ali;

import static com.lanbero.gamesdk.common.Consts.META_CODE_ALI_PAY_CANCEL;
import static com.lanbero.gamesdk.common.Consts.META_CODE_ALI_PAY_FAIL;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class AliProcessor extends BaseCommandProcessor {
    private static final String TAG = "AliProcessor";

    private static final String ALIPAY = "aliPay";
    private static final String PAY_TYPE = "payType";
    private static final String PAY_STATUS = "payStatus";
    /**
     * Status strings compared against PayResult.getResultStatus(); any value other than these two
     * is treated as a failed payment.
     */
    private static final String PAY_STATUS_OK = "9000";
    private static final String PAY_STATUS_CANCEL = "6001";
    /**
     * Remembered so that leaving the H5 pay page can still report back to the last caller, until
     * that caller's pay result comes.
     */
    private ICommandProxy aliPayProxy;

    public AliProcessor(Context context) {
        super(context);
        Log.d(TAG,"AliProcessor");
    }

    /**
     * Only the ali-pay action is taken; every other action returns false without a reply.
     */
    @Override
    public boolean digest(Command command, ICommandProxy proxy) {
        Log.d(TAG,"digest Command:" + command.action);
        String action = command.action;
        switch (action) {
            case Consts.REQ_ACTION_ALI_PAY: // 发起支付
                return handlePay(command.extra, proxy);
            default:
                return false;
        }
    }

    /**
     * Response commands are never consumed here.
     */
    @Override
    public boolean digestRespCmd(Command command, ICommandProxy proxy) {
        Log.d(TAG,"digestRespCmd Command:" + command.action);
        return false;
    }

    /**
     * Returns true on every path; the reply goes through proxy either directly (empty order, setup
     * exception) or later from the pay thread.
     */
    private boolean handlePay(Map data, ICommandProxy proxy) {
        Log.d(TAG,"handlePay");

        try {
            // Set before validation, so even a request with an empty order replaces the proxy
            // remembered from an earlier call.
            aliPayProxy = proxy;
            final String orderInfo = SafeMap.transformTo(data, "orderInfo", "");
            Log.d(TAG,"orderInfo: " + orderInfo);
            // An empty or missing orderInfo gets a fail reply with no pay-start event and no
            // thread.
            if (TextUtils.isEmpty(orderInfo)) {
                Command errorCmd = CommandUtil.buildError(Consts.REQ_ACTION_ALI_PAY,
                        META_CODE_ALI_PAY_FAIL,"订单信息为空");
                sendCommand(errorCmd, proxy);
                return true;
            }
            // 埋点通知
            Map<String,Object> events = new HashMap<>();
            events.put(PAY_TYPE,ALIPAY);
            EventBus.getInstance().notify("EVENT_PAY_START",events);
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mContainerAct);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // The pay flow has ended with its own result, so a later close of the H5 page
                    // is no longer reported.
                    aliPayProxy = null;
                    Log.i(TAG, result.toString(), new Object[0]);

                    // PayResult wraps the raw result map and exposes the status and memo strings
                    // that pick the branch below.
                    PayResult resultInfo = new PayResult(result);
                    Log.i(TAG, "resultInfo: " + resultInfo.getResult(), new Object[0]);
                    String resultStatus = resultInfo.getResultStatus();
                    String memo = resultInfo.getMemo();

                    Log.d(TAG,"resultStatus = "+ resultStatus);
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (PAY_STATUS_OK.equals(resultStatus)) {
                        // 埋点通知
                        Map<String,Object> events = new HashMap<>();
                        events.put(PAY_STATUS,"success");
                        events.put(PAY_TYPE,ALIPAY);
                        EventBus.getInstance().notify("EVENT_PAY_END",events);
                        Log.d(TAG,"resultStatus = PAY_STATUS_OK");
                        Command cmd = CommandUtil.buildSuccess(Consts.REQ_ACTION_ALI_PAY);
                        sendCommand(cmd, proxy);
                    } else if(PAY_STATUS_CANCEL.equals(resultStatus)){
                        // 埋点通知
                        Map<String,Object> events = new HashMap<>();
                        events.put(PAY_STATUS,"cancel");
                        events.put(PAY_TYPE,ALIPAY);
                        EventBus.getInstance().notify("EVENT_PAY_END",events);
                        // 用户取消
                        Log.d(TAG,"resultStatus = PAY_STATUS_CANCEL");
                        Command cmd = CommandUtil.buildError(Consts.REQ_ACTION_ALI_PAY,
                                META_CODE_ALI_PAY_CANCEL,"user cancel");
                        sendCommand(cmd, proxy);
                    } else {
                        // 其他值判断为支付失败
                        Log.d(TAG,"resultStatus = 支付失败");
                        Map<String,Object> events = new HashMap<>();
                        // 埋点通知
                        events.put(PAY_STATUS,"fail");
                        events.put(PAY_TYPE,ALIPAY);
                        EventBus.getInstance().notify("EVENT_PAY_END",events);

                        // The SDK memo becomes the error message when present; an empty or null
                        // memo falls back to a fixed failure text.
                        String errorMsg = TextUtils.isEmpty(memo)?"支付失败":memo;
                        Command errorCmd = CommandUtil.buildError(Consts.REQ_ACTION_ALI_PAY,
                                META_CODE_ALI_PAY_FAIL,errorMsg);
                        sendCommand(errorCmd, proxy);
                    }

                }
            };

            // 在子线程中调用支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            Log.e(TAG,e.toString(),new Object[0]);
            e.printStackTrace();
            Command errorCmd = CommandUtil.buildError(Consts.REQ_ACTION_ALI_PAY,
                    META_CODE_ALI_PAY_FAIL,"pay failed");
            sendCommand(errorCmd, proxy);
        }

        return true;
    }

    /**
     * Logs the action and forwards the command to the given proxy.
     */
    private void sendCommand(Command cmd, ICommandProxy proxy) {
        Log.d(TAG,"sendCommand:" + cmd.action);
        proxy.sendCommand(cmd);
    }

    /**
     * Leaving the H5 pay screen before the pay result comes is reported as a failure, and the
     * result callback may then also arrive, so the caller can receive two replies.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG,"onActivityDestroyed");
        // Matched by the end of the local class name, so the check applies to any activity whose
        // name ends with H5PayActivity, whatever its package.
        String className = activity.getLocalClassName();
        // Read once into a local so the null check and the send use the same value even if the pay
        // thread clears the field meanwhile.
        ICommandProxy proxy = aliPayProxy;
        if (className.endsWith("H5PayActivity") && proxy != null) {
            Command errorCmd = CommandUtil.buildError(Consts.REQ_ACTION_ALI_PAY,
                    META_CODE_ALI_PAY_FAIL,"leave app");
            sendCommand(errorCmd, proxy);
        }
    }
}
