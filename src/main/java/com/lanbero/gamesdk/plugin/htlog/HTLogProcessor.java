/*
 * Turns SDK activity into HTLog records and hands them to an HTLogReporter. Two inputs feed it:
 * commands through digest (batch report, single report, account id) and EventBus events through
 * onEvent, where each event name maps to one builder that sets eventName, eventType "track" and
 * logType 2 and fills a property or extra map from the payload. register must run first, since it
 * creates the reporter and stores the config, and every builder returns early while the reporter
 * is null. The account id and force flag are static fields, and a static guard makes the bus
 * subscription happen only once per process.
 */
package com.lanbero.gamesdk.plugin.htlog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内置的HT SDK日志上报
 */
public class HTLogProcessor extends BaseCommandProcessor implements EventBus.EventBusObserver<Map> {
    /**
     * Static, so the value set by the latest set_user_account_id command is shared by every
     * instance; it stays null until that command arrives.
     */
    public static String USER_ACCOUNT_ID=null;
    public static boolean isForce=false;
    /**
     * Only the first register call subscribes, so later calls or instances add no duplicate
     * listeners, and events keep going to the instance that subscribed first.
     */
    private static boolean isEventRegister = false;
    private static final String TAG = "HTLogProcessor";
    private HTLogReporter mReporter;
    private GameSDKConfig config;

    public HTLogProcessor(Context ctx) {
        super(ctx);
        Log.d(TAG, "HTLogProcessor");
    }

    @Override
    public void register(GameSDKConfig config) {
        this.config = config;
        Log.d(TAG, "register");
        // Each call builds a new reporter from the context, the config and the value 100, and it
        // replaces any reporter made earlier.
        mReporter = new HTLogReporter(this.mContext, config, 100);
        // Fourteen event names are subscribed, and each has a matching case in onEvent.
        if (!isEventRegister) {
            EventBus.getInstance().on("EVENT_USER_LOGINED", this);
            EventBus.getInstance().on("EVENT_SDK_INIT", this);
            EventBus.getInstance().on("EVENT_AD_SHOW", this);
            EventBus.getInstance().on("EVENT_AD_FINISH", this);
            EventBus.getInstance().on("EVENT_SHARE_START", this);
            EventBus.getInstance().on("EVENT_SHARE_END", this);
            EventBus.getInstance().on("EVENT_ONEKEY_START", this);
            EventBus.getInstance().on("EVENT_ONEKEY_CLOSE", this);
            EventBus.getInstance().on("EVENT_ONEKEY_LOGIN", this);
            EventBus.getInstance().on("EVENT_ONEKEY_OTHER", this);
            EventBus.getInstance().on("EVENT_USER_LOGOUT", this);
            EventBus.getInstance().on("EVENT_PAY_START", this);
            EventBus.getInstance().on("EVENT_PAY_END",this);
            EventBus.getInstance().on("EVENT_WECHAT_LOGIN_RESULT",this);
            isEventRegister = true;
        }
    }

    @Override
    public void bindActivity(Activity ctx) {
        Log.d(TAG, "bindActivity");
        this.mContainerAct = ctx;
        // The activity can be bound before register has made a reporter; in that case it is only
        // stored here, and onActivate passes it on later.
        if (mReporter != null) {
            this.mReporter.setActivity(this.mContainerAct);
        }
    }

    @Override
    public void unbindActivity() {
        Log.d(TAG, "unbindActivity");
        this.mContainerAct = null;
        // TODO: mReporter 释放Activity引用是否可行？
    }

    /** digest， 对日志消息进行处理 */
    @Override
    public boolean digest(Command source, ICommandProxy proxy) {
        Log.d(TAG,"日志消息处理");
        Log.d(TAG, "digest command:" + source.action);
        // The batch report case breaks to the final return true, the other two handled actions
        // return true directly, and any other action returns false.
        switch(source.action){
            case Consts.REQ_ACTION_HTLOG_REPORT:
                Log.d(TAG,"htlog-report日志消息处理");
                this.handleReport(source.extra,proxy);
                break;
            case Consts.REQ_ACTION_SET_USER_ACCOUNT_ID:
                this.setUserAccountId(source.extra,proxy);
                return true;
            case Consts.REQ_ACTION_REPORT_LOG_POST:
                Log.d(TAG,"处理report_log_post");
                this.handleReportLog(source.extra,proxy);
                return true;
            default:
                return false;
        }
        return true;
    }


    /**
     * Reads a list under "logs", with an empty list given as the fallback, and reports it as one
     * batch; extra must be non-null because its size is logged first.
     */
    private void handleReport(Map extra, ICommandProxy proxy) {
        Log.d(TAG,"extra.size="+extra.size());
        List<HTLog> logs = SafeMap.transformTo(extra,"logs",new ArrayList<>(), List.class);
        Log.d(TAG,logs != null ? "Convert Logs = " + logs.size() : "logs = null");
        if (mReporter != null) {
            mReporter.report(logs);
        }
    }

    /**
     * Builds one HTLog from a flat map. eventType and eventName are stringified, so a missing key
     * becomes the text "null", and property and extra are read as maps with empty maps given as
     * fallbacks.
     */
    private void handleReportLog(Map extra, ICommandProxy proxy) {
        HTLog log = new HTLog();
        log.eventType = String.valueOf(extra.get("eventType"));
        log.eventName = String.valueOf(extra.get("eventName"));
        // logType must be present as an Integer because the cast unboxes it; zero and negative
        // values fall back to 2, so 0 and -1 both give 2 while 5 stays 5.
        int type = (int) extra.get("logType");
        log.logType = type <=0 ? 2 : type;
        LinkedHashMap property = SafeMap.transformTo(extra, "property", new LinkedHashMap<>());
        log.property = property;
        if (log.property != null) {
            Log.d(TAG,"log.property.size = " + log.property.size());
        }
        HashMap ext = SafeMap.transformTo(extra, "extra", new HashMap<>());
        log.extra = ext;
        if (log.extra != null) {
            Log.d(TAG,"log.extra.size = " + log.extra.size());
        }
        if (mReporter != null) {
            Log.d(TAG,"单条reporter");
            mReporter.report(log);
        }
        // After the report, the same action is sent back through mProxy with no extra data, and it
        // is sent even when there is no reporter.
        Command cmd = CommandUtil.build(Consts.REQ_ACTION_REPORT_LOG_POST,null);
        mProxy.sendCommand(cmd);
    }

    private void setUserAccountId(Map extra,ICommandProxy proxy){
        // Replaces the shared account id, with null given as the fallback when the key is absent.
        USER_ACCOUNT_ID = SafeMap.transformTo(extra,"userAccountId" ,null,String.class);
        // A missing "isForce" key (AppSDK.setUserAccountId sends none) means false.
        isForce = SafeMap.transformTo(extra,"isForce" ,false,Boolean.class);
        Log.d(TAG,"获取到AccountID="+USER_ACCOUNT_ID);
        // Echoes the action with no extra data, after both static fields have been set.
        Command cmd = CommandUtil.build(Consts.REQ_ACTION_SET_USER_ACCOUNT_ID,null);
        mProxy.sendCommand(cmd);
    }

    /** digestRespCmd, 不处理任何响应命令 */
    @Override
    public boolean digestRespCmd(Command source, ICommandProxy proxy) {
        Log.d(TAG, "digestRespCmd command:" + source.action);
        return false;
    }

    @Override
    public void onEvent(EventBus.EventWrap<Map> event) {
        Log.d(TAG, "onEvent:" + event.event);
        // Each case delegates to one builder and passes the payload through unchanged; any event
        // name not listed is ignored.
        switch(event.event)
        {
            case "EVENT_SDK_INIT":
                // The init log is handed to the reporter before activateNow runs.
                onSDKInit(event.payload);
                onActivate();
                break;
            case "EVENT_USER_LOGINED":
                onUserLogin(event.payload);
                break;
            case "EVENT_PAY_START":
                onPayStart(event.payload);
                break;
            case "EVENT_PAY_END":
                onPayEnd(event.payload);
                break;
            case "EVENT_AD_SHOW":
                onAdShow(event.payload);
                break;
            case "EVENT_AD_FINISH":
                onAdFinish(event.payload);
                break;
            case "EVENT_SHARE_START":
                onWxSDKShareStart(event.payload);
                break;
            case "EVENT_SHARE_END":
                onWxSDKShareEnd(event.payload);
                break;
            case "EVENT_WECHAT_LOGIN_RESULT":
                onWechatResult(event.payload);
                break;
            case "EVENT_USER_LOGOUT":
                onUserLogout(event.payload);
                break;
            case "EVENT_ONEKEY_START":
                onOneKeyStart(event.payload);
                break;
            case "EVENT_ONEKEY_CLOSE":
                onOneKeyClose(event.payload);
                break;
            case "EVENT_ONEKEY_LOGIN":
                onOneKeyLogin(event.payload);
                break;
            case "EVENT_ONEKEY_OTHER":
                onOneKeyOther(event.payload);
                break;
            default:
                break;
        }

    }

    /**
     * Reports a bare track event with no property or extra map, and the payload is not read.
     */
    private void onOneKeyOther(Map payload) {
        if (mReporter == null) {
            return;
        }
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameOnekeyOther;
        log.eventType = "track";
        mReporter.report(log);
    }


    private void onOneKeyLogin(Map payload) {
        if (mReporter == null) {
            return;
        }
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameOnekeyLogin;
        log.eventType = "track";
        log.extra = new LinkedHashMap<>();


        Log.d(TAG, payload != null && payload.containsKey("success") ? "payload 有success的值" : "payload 没有success的值");
        // A null payload, a missing key or any value other than Boolean TRUE all record false, so
        // a string "true" also gives false.
        boolean success = payload != null && Boolean.TRUE.equals(payload.get("success"));
        Log.d(TAG, "success=" + success);
        log.extra.put("success",success);
        mReporter.report(log);
    }

    /**
     * As in onOneKeyOther, the payload is ignored; only the event name differs.
     */
    private void onOneKeyClose(Map payload) {
        if (mReporter == null) {
            return;
        }
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameOnekeyClose;
        log.eventType = "track";
        mReporter.report(log);
    }

    private void onOneKeyStart(Map payload) {
        if (mReporter == null) {
            return;
        }
        Log.d(TAG,"EVENT_ONEKEY_START  生成Log");
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameOnekeyStart;
        log.eventType = "track";
        log.extra = new LinkedHashMap<>();

        if (payload != null && payload.containsKey("success")) {
            // Unlike onOneKeyLogin, a present success key is cast directly, so its value must be a
            // Boolean; a missing key or a null payload records false.
            boolean success = (boolean) payload.get("success");
            Log.d(TAG, "success=" + success);
            log.extra.put("success",success);
            Log.d(TAG,"payload 有success的值");
        }else{
            Log.d(TAG, "success=" + false);
            log.extra.put("success",false);
            Log.d(TAG,"payload 没有success的值");
        }

        mReporter.report(log);
    }

    private void onUserLogout(Map payload) {

        if (mReporter == null) {
            return;
        }
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameLoginOut;
        log.eventType = "track";
        log.extra = new LinkedHashMap<>();

        // payload must be non-null and both values must be Strings; String.valueOf turns a missing
        // id into the text "null" rather than a null entry.
        String distinctId = (String) payload.get("dId");
        String accountId = (String) payload.get("pId");

        log.extra.put("distinctId",String.valueOf(distinctId));
        log.extra.put("accountId",String.valueOf(accountId));

        mReporter.report(log);
    }

    private void onWechatResult(Map payload) {

        if (mReporter == null) {
            return;
        }
        Log.d(TAG,"onWechatResult");
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameWechatResult;
        log.eventType = "track";
        log.extra = new LinkedHashMap<>();
        // Code and state are stored as given, so missing keys leave null entries; payload must be
        // non-null.
        String wxState = (String) payload.get("wx_state");
        String wxCode = (String) payload.get("wx_code");

        log.extra.put("wx_state",wxState);
        log.extra.put("wx_code",wxCode);

        mReporter.report(log);

    }

    private void onWxSDKShareEnd(Map payload) {
        Log.d(TAG,"结束分享进入");
        if (mReporter == null) {
            return;
        }
        Log.d(TAG,"结束分享开始");
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameShare;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();


        // Only these six keys are copied, each with null as its fallback, and every one is put
        // into property, so the map always holds all six keys.
        String shareContentTitle = SafeMap.transformTo(payload, "share_content_title", null, String.class);
        String shareContentImg = SafeMap.transformTo(payload, "share_content_img", null, String.class);
        String shareContentType = SafeMap.transformTo(payload, "share_content_type", null, String.class);
        Number shareUseTime = SafeMap.transformTo(payload, "share_use_time", null, Number.class);
        Number eventState = SafeMap.transformTo(payload, "event_state", null, Number.class);
        String eventStep = SafeMap.transformTo(payload, "event_step", null, String.class);

        log.property.put("share_content_title",shareContentTitle);
        log.property.put("share_content_img",shareContentImg);
        log.property.put("share_content_type",shareContentType);
        log.property.put("share_use_time",shareUseTime);
        log.property.put("event_state",eventState);
        log.property.put("event_step",eventStep);

        Log.d(TAG,"结束分享准备发送");
        mReporter.report(log);
    }

    private void onWxSDKShareStart(Map payload) {
        Log.d(TAG,"进入分享");
        if (mReporter == null) {
            return;
        }
        // payload must be non-null here because it is printed and then copied whole into property;
        // unlike share end, every key is kept as sent.
        Log.d(TAG, payload.toString());
        Log.d(TAG, "分享开始");
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameShare;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();

        log.property.putAll(payload);

        Log.d(TAG,"准备发送分享");
        mReporter.report(log);
    }

    private void onAdFinish(Map payload) {
        Log.d(TAG, "onAdFinish");
        if (mReporter == null) {
            return;
        }
        // Same event name as onAdShow; the finish report adds close type, show time and state, and
        // adShowTime is given 0 rather than null as its fallback.
        String adType = SafeMap.transformTo(payload, "adType", null, String.class);
        String adId = SafeMap.transformTo(payload, "slotID", null, String.class);
        String eventStep = SafeMap.transformTo(payload, "eventStep", null, String.class);
        String adCloseType = SafeMap.transformTo(payload, "closeType", null, String.class);
        Number adShowTime = SafeMap.transformTo(payload, "adShowTime", 0, Number.class);
        String eventState = SafeMap.transformTo(payload, "eventState", null, String.class);
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameVideAdShow;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        log.property.put("ad_type",adType);
        log.property.put("ad_id",adId);
        log.property.put("event_step",eventStep);
        log.property.put("ad_close_type",adCloseType);
        log.property.put("ad_show_time",adShowTime);
        log.property.put("event_state",eventState);

        mReporter.report(log);
    }

    private void onAdShow(Map payload) {
        Log.d(TAG, "onAdShow");
        if (mReporter == null) {
            return;
        }
        // ad_id is read from the slotID key; these three fields are also sent by onAdFinish.
        String adType = SafeMap.transformTo(payload, "adType", null, String.class);
        String adId = SafeMap.transformTo(payload, "slotID", null, String.class);
        String eventStep = SafeMap.transformTo(payload, "eventStep", null, String.class);
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameVideAdShow;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        log.property.put("ad_type",adType);
        log.property.put("ad_id",adId);
        log.property.put("event_step",eventStep);
        Log.d(TAG, "准备report");
        mReporter.report(log);
    }

    private void onPayStart(Map payload) {
        if (mReporter == null) {
            return;
        }
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNamePayStart;
        log.eventType = "track";
        log.extra = new LinkedHashMap<>();

        // payType goes into extra, not property; payload must be non-null and the value must be a
        // String or null.
        String payType = (String) payload.get("payType");
        log.extra.put("payType",payType);
        mReporter.report(log);
    }

    private void onPayEnd(Map payload) {
        if (mReporter == null) {
            return;
        }

        // Both values are read before the log is built, and a missing key stores null in extra.
        String payStatus = (String) payload.get("payStatus");
        String payType = (String) payload.get("payType");

        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNamePayEnd;
        log.eventType = "track";
        log.extra = new LinkedHashMap<>();

        log.extra.put("payStatus",payStatus);
        log.extra.put("payType",payType);
        mReporter.report(log);
    }

    private void onUserLogin(Map payload) {
        Log.d(TAG, "onUserLogin");
        if (mReporter == null) {
            return;
        }
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameLogin;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        // is_new is null when the key is missing, since null is the fallback.
        Boolean isNewUser = SafeMap.transformTo(payload, "isNewUser", null, Boolean.class);

        log.property.put("is_new",isNewUser);

        String channel;
        // config is set in register, which also creates the reporter, so past the null check above
        // it is non-null; an empty or null channel is recorded as the empty string.
        if(!TextUtils.isEmpty(config.channel)){
            channel = config.channel;
        }else {
            channel = "";
        }
        log.property.put("channel",channel);
        // The login type goes into extra, while is_new and channel go into property.
        String loginType = (String) payload.get("loginType");
        log.extra = new HashMap<>();
        log.extra.put("login_type",loginType);
        mReporter.report(log);
    }

    private void onActivate(){
        Log.d(TAG,"onActivate");
        if (mReporter == null) {
            Log.d(TAG,"mReporter 为空,无法使用");
            return;
        }
        // The activity is handed over again because bindActivity may have run before register,
        // when there was no reporter to receive it; a null activity is passed on as is.
        mReporter.setActivity(mContainerAct);
        mReporter.activateNow();
    }

    private void onSDKInit(Map payload) {
        Log.d(TAG, "onSDKInit");
        if (mReporter == null) {
            return;
        }
        // Reports the init track event with no maps, and the payload is not read.
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameInit;
        log.eventType = "track";
        mReporter.report(log);
    }
}
