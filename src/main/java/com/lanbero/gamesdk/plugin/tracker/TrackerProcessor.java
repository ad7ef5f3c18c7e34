/*
 * Bridges SDK commands and login events to the AppLog tracking library. register initialises the
 * library once, when a track ID is configured, and subscribes to the login event. digest routes
 * three tt-track-* actions to handlers that report register, login and purchase events, each
 * replying through the proxy with success or a TRACK_UNINIT error. Login events from the EventBus
 * report a register or login depending on the isNewUser flag, and activity pause and resume are
 * forwarded to AppLog.
 */
package com.lanbero.gamesdk.plugin.tracker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerProcessor extends BaseCommandProcessor implements EventBus.EventBusObserver<Map> {
    private static final String TAG = "TrackerProcessor";
    /**
     * Set only in registerApp; until then every tt-track-* command answers with a TRACK_UNINIT
     * error instead of reporting.
     */
    private boolean inited;

    public TrackerProcessor(Context ctx) {
        super(ctx);
        Log.d(TAG, "TrackerProcessor");

        this.mContext = ctx;
        this.inited = false;
    }

    @Override
    public boolean digest(Command cmd, ICommandProxy proxy) {
        Log.d(TAG, "digest command:" + cmd.action);

        switch (cmd.action) {
            case "tt-track-register":
                return this.handleTrackRegisterEvent(cmd.extra, proxy);
            case "tt-track-login":
                return this.handleTrackLoginEvent(cmd.extra, proxy);
            case "tt-track-purchase":
                return this.handleTrackPurchaseEvent(cmd.extra, proxy);
        }

        return false;
    }

    @Override
    public boolean digestRespCmd(Command cmd, ICommandProxy proxy) {
        Log.d(TAG, "digestRespCmd command:" + cmd.action);

        return false;
    }

    @Override
    public void onEvent(EventBus.EventWrap<Map> eventWrap) {
        Log.d(TAG, "TrackerProcessor Event 触发");

        if (eventWrap.event.equals("EVENT_USER_LOGINED")) {
            if (eventWrap != null && eventWrap.payload != null) {
                Log.d(TAG, "Event get userInfo");
                LinkedHashMap user = (LinkedHashMap)eventWrap.payload.get("userInfo");
                String uniqueId = null;
                if (user != null) {
                    uniqueId = (String)user.get("uniqueId");
                    Log.d(TAG, "Event get uniqueId=" + uniqueId);
                }
                if (uniqueId != null) {
                    Log.d(TAG, "Event get isNewUser");
                    // Only a real Boolean.TRUE counts, so a missing value or a string "true"
                    // reports a login rather than a register.
                    boolean isNewUser = Boolean.TRUE.equals(eventWrap.payload.get("isNewUser"));

                    Log.d(TAG, "Event setUserUniqueID");
                    AppLog.setUserUniqueID(uniqueId);

                    if (isNewUser) {
                        Log.d(TAG, "onEventRegister");
                        GameReportHelper.onEventRegister("Mobile",true);
                    } else {
                        Log.d(TAG, "onEventLogin");
                        GameReportHelper.onEventLogin("Mobile", true);
                    }
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activity != null) {
            AppLog.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activity != null) {
            AppLog.onResume(activity);
        }
    }

    @Override
    public void register(GameSDKConfig config) {
        Log.d(TAG, "register:" + config.TTTrackID);
        if (this.inited == false && TextUtils.isEmpty(config.TTTrackID) != true) {
            this.registerApp(config.TTTrackID, config.TTAppName);
            EventBus.getInstance().on(
                    "EVENT_USER_LOGINED", this);
        }
    }

    /**
     * Integer.parseInt throws on a non-numeric ID before inited is set, leaving the tracker
     * uninitialised; the parsed number is used only in the log line.
     */
    public void registerApp(String trackid, String appname) {
        Log.d(TAG, "registerApp");
        int trackId = Integer.parseInt(trackid);
        this.inited = true;

        Log.d(TAG, "register TrackerManager " + trackId + ": " + appname + ": " + this.mContext);

        InitConfig initConfig = new InitConfig(trackid, appname);
        initConfig.a(0);
        initConfig.b(true);
        initConfig.d(false);
        initConfig.a(true);

        if (this.mContext == null) {
            Log.e(TAG, "mContext is null");
        } else {
            AppLog.init(this.mContext, initConfig);
        }
    }

    /**
     * Takes "method" and "uniqueId" from the command's extra map and sets the user ID before
     * reporting the register event.
     */
    private boolean handleTrackRegisterEvent(Map data, ICommandProxy proxy) {
        Command cmd;

        if (this.inited != true) {
            Log.e(TAG, "未实例化tracker");
            cmd = CommandUtil.buildError("tt-track-register", Consts.TRACK_UNINIT, "未实例化tracker");
        } else {
            Log.e(TAG, "handleTrackRegisterEvent");
            String method = (String)data.get("method");
            String uniqueId = (String)data.get("uniqueId");

            Log.d(TAG, "JS tracker registe " + uniqueId + " : " + method);
            AppLog.setUserUniqueID(uniqueId);
            GameReportHelper.onEventRegister(method, true);

            cmd = CommandUtil.buildSuccess("tt-track-register");
        }

        this.sendCommand(cmd, proxy);

        return true;
    }

    /**
     * Same flow as register, but reports a login event with the given method.
     */
    private boolean handleTrackLoginEvent(Map data, ICommandProxy proxy) {
        Command cmd;

        if (this.inited != true) {
            Log.e(TAG, "未实例化tracker");
            cmd = CommandUtil.buildError("tt-track-login", Consts.TRACK_UNINIT, "未实例化tracker");
        } else {
            Log.d(TAG, "handleTrackLoginEvent");
            String method = (String)data.get("method");
            String uniqueId = (String)data.get("uniqueId");

            Log.d(TAG, "JS tracker login " + uniqueId + " : " + method);
            AppLog.setUserUniqueID(uniqueId);
            GameReportHelper.onEventLogin(method, true);

            cmd = CommandUtil.buildSuccess("tt-track-login");
        }

        this.sendCommand(cmd, proxy);

        return true;
    }

    private boolean handleTrackPurchaseEvent(Map data, ICommandProxy proxy) {
        Command cmd;

        if (this.inited != true) {
            Log.e(TAG, "未实例化tracker");
            cmd = CommandUtil.buildError("tt-track-purchase", Consts.TRACK_UNINIT, "未实例化tracker");
        } else {
            Log.d(TAG, "handleTrackPurchaseEvent");
            String contentType = (String)data.get("contentType");
            String contentName = (String)data.get("contentName");
            String contentID = (String)data.get("contentID");
            // Count and amount go through SafeMap with 0 passed as the default, then intValue
            // truncates, e.g. an amount of 9.99 is reported as 9.
            Number contentNumber = SafeMap.transformTo(data, "contentNumber", 0, Number.class);
            Number order_amount = SafeMap.transformTo(data, "amount", 0, Number.class);

            Log.d(TAG, "JS tracker purchase " + contentType + " : " + contentID);
            // Platform "android" and currency "CNY" are fixed for every purchase report.
            GameReportHelper.onEventPurchase(contentType, contentName, contentID, contentNumber.intValue(), "android", "CNY", true, order_amount.intValue());

            cmd = CommandUtil.buildSuccess("tt-track-purchase");
        }

        this.sendCommand(cmd, proxy);

        return true;
    }

    /**
     * Every handler replies through here, both success and error.
     */
    private void sendCommand(Command cmd, ICommandProxy proxy) {
        proxy.sendCommand(cmd);
    }
}
