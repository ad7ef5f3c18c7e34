package com.lanbero.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.Global;
import com.lanbero.gamesdk.common.ICallback;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IObserver;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.PushEventListener;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.interf.BackPressedSink;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.JsonHelper;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.plugin.htlog.HTLogProcessor;
import com.lanbero.gamesdk.plugin.tracker.TrackerProcessor;
import com.lanbero.gamesdk.plugin.umeng.UMengProcessor;
import com.lanbero.gamesdk.plugin.voice.VoiceProcessor;
import com.lanbero.gamesdk.plugin.appsdk.OrderProcessor;
import com.lanbero.gamesdk.plugin.appsdk.UserProcessor;
import com.lanbero.gamesdk.plugin.recordlogin.RecordLoginProcessor;
import com.lanbero.gamesdk.plugin.onekey.OneKeyProcessor;
import com.lanbero.gamesdk.plugin.ali.AliProcessor;
import com.lanbero.gamesdk.plugin.qq.QQProcessor;
import com.lanbero.gamesdk.plugin.wechat.WeChatProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import standin.DeviceIdService;
import standin.PushService;

/**
 * Holds the processors and hands each action to them in turn; replies go out as JSON to the
 * handler given to registerHandler.
 */
public class GameSDK implements ICommandProxy {
    private static final String TAG = "GameSDK";
    public static final String SDKVERSION = "1.0.0";

    private static GameSDK instance;

    private final List<BaseCommandProcessor> mProcessors = new ArrayList<>();
    private final List<PushEventListener> mPushListeners = new CopyOnWriteArrayList<>();
    private final ObjectMapper mMapper = new ObjectMapper();
    private final PushService mPush;
    private GameSDKConfig mConfig;
    private GameSDKHandler mHandler;
    private GameSDKHandler mGameSDKHandler;
    private IObserver<String> mPenetrateObserver;

    private GameSDK(Context context) {
        mProcessors.add(new SDKProcessor(context));
        mProcessors.add(new LoadingProcessor(context));
        mProcessors.add(new OtherProcessor(context));
        mProcessors.add(new UMengProcessor(context));
        mProcessors.add(new TrackerProcessor(context));
        mProcessors.add(new HTLogProcessor(context));
        mProcessors.add(new VoiceProcessor(context));
        mProcessors.add(new UserProcessor(context));
        mProcessors.add(new OrderProcessor(context));
        mProcessors.add(new RecordLoginProcessor(context));
        mProcessors.add(new OneKeyProcessor(context));
        mProcessors.add(new AliProcessor(context));
        mProcessors.add(new WeChatProcessor(context));
        mProcessors.add(new QQProcessor(context));
        for (BaseCommandProcessor processor : mProcessors) {
            processor.setProxy(this);
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                for (BaseCommandProcessor processor : mProcessors) {
                    processor.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (BaseCommandProcessor processor : mProcessors) {
                    processor.onActivityDestroyed(activity);
                }
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
        mPush = PushService.getInstance(context);
        EventBus.getInstance().on("EVENT_BIND_PUSH_ALIAS", eventWrap ->
                bindPushAlias(SafeMap.transformTo(eventWrap.payload, "alias", null)));
        EventBus.getInstance().on("EVENT_UNBIND_PUSH_ALIAS", eventWrap ->
                unbindPushAlias(SafeMap.transformTo(eventWrap.payload, "alias", null)));
    }

    public static GameSDK getInstance() {
        return instance;
    }

    /**
     * Creates the instance once; later calls keep it.
     */
    public static synchronized void Prepare(Context context) {
        if (instance == null) {
            instance = new GameSDK(context);
            Global.getInstance().setSdk(instance);
        }
    }

    /**
     * Reads the device's advertising ids into Miit and completes the handler with them.
     */
    public static void initMdid(Context context, CompletionHandler completionHandler) {
        DeviceIdService.Ids ids = DeviceIdService.query(context);
        Miit.oaid = ids.oaid;
        Miit.vaid = ids.vaid;
        Miit.aaid = ids.aaid;
        if (completionHandler != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("oaid", ids.oaid);
            data.put("vaid", ids.vaid);
            data.put("aaid", ids.aaid);
            completionHandler.completed(data, new Command.CommandMeta(Consts.META_CODE_SUCCEED, "ok"));
        }
    }

    public GameSDKConfig gameConfig() {
        return mConfig;
    }

    public void setConfig(GameSDKConfig config) {
        mConfig = config;
        if (config == null) {
            return;
        }
        for (BaseCommandProcessor processor : mProcessors) {
            processor.register(config);
        }
    }

    public void registerHandler(GameSDKHandler handler) {
        mHandler = handler;
    }

    public void setGameSDKHandler(GameSDKHandler handler) {
        mGameSDKHandler = handler;
    }

    public GameSDKHandler getGameSDKHandler() {
        return mGameSDKHandler;
    }

    /**
     * A message from the game's JS side: {"action": ..., "extra": {...}}.
     */
    public void onMessage(String json) {
        String action = null;
        try {
            Map<String, Object> message = JsonHelper.toMap(new JSONObject(json));
            action = SafeMap.transformTo(message, "action", null);
            onMessage(action, SafeMap.transformTo(message, "extra", null, Map.class));
        } catch (Exception e) {
            Log.e(TAG, "bad message " + json + ": " + e);
            sendCommand(CommandUtil.buildError(action, Consts.META_CODE_PARAM_ERROR, e.toString()));
        }
    }

    /**
     * Offers the action to each processor until one takes it; one that none takes is answered
     * with META_CODE_ACTION_UNDEFINED.
     */
    public void onMessage(String action, Map extra) {
        Command command = new Command(action);
        command.extra = extra;
        for (BaseCommandProcessor processor : mProcessors) {
            try {
                if (processor.digest(command, this)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendCommand(CommandUtil.buildError(action, Consts.META_CODE_ERROR, e.toString()));
                return;
            }
        }
        sendCommand(CommandUtil.buildError(action, Consts.META_CODE_ACTION_UNDEFINED, "action undefined: " + action));
    }

    public Object onSyncMessage(String action, Map extra) {
        Command command = new Command(action);
        command.extra = extra;
        for (BaseCommandProcessor processor : mProcessors) {
            BaseCommandProcessor.ProcessorResult result = processor.syncDigest(command);
            if (result != null && result.handle) {
                return result.result;
            }
        }
        return null;
    }

    /**
     * An answer from an outside app (WeChat); sent on as it is when no processor takes it.
     */
    public void onRespMessage(Command command) {
        for (BaseCommandProcessor processor : mProcessors) {
            if (processor.digestRespCmd(command, this)) {
                return;
            }
        }
        sendCommand(command);
    }

    @Override
    public void sendCommand(Command command) {
        String json;
        try {
            json = mMapper.writeValueAsString(command);
        } catch (Exception e) {
            Log.e(TAG, "reply " + command.action + " can't be written: " + e);
            Command error = CommandUtil.buildError(command.action, Consts.META_CODE_ERROR, e.toString());
            try {
                json = mMapper.writeValueAsString(error);
            } catch (Exception never) {
                return;
            }
        }
        Log.d(TAG, "sendCommand " + json);
        if (mHandler != null) {
            mHandler.sendMsg(json);
        }
    }

    public void bindActivity(Activity activity) {
        for (BaseCommandProcessor processor : mProcessors) {
            processor.bindActivity(activity);
        }
    }

    public void unbindActivity() {
        for (BaseCommandProcessor processor : mProcessors) {
            processor.unbindActivity();
        }
    }

    public void onPauseActivity(Activity activity) {
        for (BaseCommandProcessor processor : mProcessors) {
            processor.onPause(activity);
        }
    }

    public void onResumeActivity(Activity activity) {
        for (BaseCommandProcessor processor : mProcessors) {
            processor.onResume(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseCommandProcessor processor : mProcessors) {
            processor.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseCommandProcessor processor : mProcessors) {
            processor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onBackPressed(BackPressedSink sink) {
        mProcessors.get(0).bindBackPressed(sink);
    }

    /**
     * Logs the user out, which clears the stored user and token.
     */
    public void clearUserData() {
        onMessage("user-logout", null);
    }

    public void tryWriteSdcard() {
        for (BaseCommandProcessor processor : mProcessors) {
            if (processor instanceof IDeviceHandler) {
                ((IDeviceHandler) processor).tryWriteDevice();
            }
        }
    }

    public boolean initPush() {
        mPush.setReceiver(new PushService.Receiver() {
            @Override
            public void onClientId(String clientId) {
                for (PushEventListener listener : mPushListeners) {
                    listener.onReceiveClientId(clientId);
                    listener.onReceiveOnlineState(true);
                }
            }

            @Override
            public void onMessage(String payload) {
                for (PushEventListener listener : mPushListeners) {
                    listener.onReceiveMessageData(payload);
                }
                IObserver<String> observer = mPenetrateObserver;
                if (observer != null) {
                    observer.onNotify(payload);
                }
            }
        });
        return mPush.start();
    }

    public boolean bindPushAlias(String alias) {
        return mPush.bindAlias(alias);
    }

    public boolean unbindPushAlias(String alias) {
        return mPush.unbindAlias(alias);
    }

    /**
     * Completes the callback with success, or with META_CODE_GT_SET_TAG_FALn for the service's
     * error n.
     */
    public void setPushTags(String[] tags, ICallback callback) {
        int result = mPush.setTags(tags);
        Command command = result == 0 ? CommandUtil.buildSuccess("set-push-tags")
                : CommandUtil.buildError("set-push-tags", Consts.META_CODE_GT_SET_TAG_FAL1 + 1 - result, "set tags failed: " + result);
        callback.onCompleted(null, command);
    }

    public void addPushCallback(PushEventListener listener) {
        if (listener != null && !mPushListeners.contains(listener)) {
            mPushListeners.add(listener);
        }
    }

    public boolean registerPenetratePush(IObserver<String> observer) {
        mPenetrateObserver = observer;
        return observer != null;
    }

    public boolean unregisterPenetratePush() {
        boolean had = mPenetrateObserver != null;
        mPenetrateObserver = null;
        return had;
    }
}
