/*
 * Passes start_recorder and stop_recorder commands to a TencentVoice engine. Lifecycle calls
 * (bindActivity, setProxy, register, onPause, unbindActivity) go both to the base class and to
 * TencentVoice. Starting first checks microphone access by briefly opening an AudioRecord; without
 * access it requests RECORD_AUDIO and replies with code 1000. Starts and stops run on a single
 * worker thread, so TencentVoice gets them in the order they arrived. Each start first hands
 * TencentVoice the user's uniqueId, read from storage that exists only after register.
 */
package com.lanbero.gamesdk.plugin.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.plugin.voice.tencent.asr.TencentVoice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoiceProcessor extends BaseCommandProcessor {

    private static final String TAG = "VoiceProcessor";
    /**
     * Stays null until register(GameSDKConfig) runs.
     */
    private GameSDKConfig config = null;
    private Context context = null;
    private TencentVoice tencentVoice = null;
    private IHttpHelper httpHelper;
    private StorageHelper storager;
    /**
     * Set in setProxy and passed to TencentVoice; replies elsewhere use either the proxy given
     * with a command or the base-class mProxy.
     */
    private ICommandProxy proxy;
    private Activity activity;
    /** One thread at a time, ending when idle, so starts and stops reach TencentVoice in order. */
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * TencentVoice is built here, so it exists before any lifecycle call is forwarded to it.
     */
    public VoiceProcessor(Context ctx) {
        super(ctx);
        context = ctx;
        initTools();

    }

    private void initTools() {
        tencentVoice = new TencentVoice(context);
    }

    /**
     * Returns null whenever getUserInfo does, and TencentVoice then receives a null id.
     */
    private String getUniqueId() {
        UserInfo userInfo = getUserInfo();
        Log.i(TAG, "获取用户信息");
        if (userInfo != null) {
            Log.i(TAG, "uniqueId=" + userInfo.uniqueId);
            return userInfo.uniqueId;
        } else {
            Log.i(TAG, "uniqueId=null");
            return null;
        }
    }

    /**
     * Returns null before register has created storager, or when nothing is stored under
     * "__app_sdk_UserInfo".
     */
    private UserInfo getUserInfo() {
        if (storager == null) {
            return null;
        }
        Map userInfoMap = storager.getStorage("__app_sdk_UserInfo");
        UserInfo userInfo = null;
        if (userInfoMap != null) {
            userInfo = UserInfo.transFormToUserInfo(userInfoMap);
        }
        return userInfo;
    }

    //腾讯录音
    private boolean handleStartRecorder(final Command cmd, final ICommandProxy proxy) {
        Log.i(TAG, "handleStartRecorder");

        // Permission is requested only when the trial recording fails and RECORD_AUDIO is also not
        // granted; if either check passes, recording goes ahead. The probe in isHasPermission
        // opens the microphone on every start.
        if (!isHasPermission(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    10010);

            // The failure reply has end=1 and code 1000, and the command still counts as handled.
            Map params = new HashMap();
            params.put("end", 1);
            params.put("code", 1000);//没有录音权限
            params.put("resultText", "没有录音权限");
            Command result = CommandUtil.build(Consts.REQ_ACTION_START_RECORDER, params);
            if (proxy != null) {
                proxy.sendCommand(result);
            }
            return true;
        }

        if(tencentVoice != null){
            Log.e(TAG, "获取uniqueid");
            // Runs off the calling thread; getUniqueId reads storage, and the digest happens in
            // the same background task, so TencentVoice receives the id before the command. A
            // stop that follows is queued behind it.
            worker.execute(new Runnable() {
                public void run() {
                    tencentVoice.setUniqueId(getUniqueId());
                    tencentVoice.digest(cmd, proxy);
                }
            });
        }

        // Returns true at once, before the queued task runs.
        return true;
    }

    /**
     * Always reports handled; the stop itself runs later on the worker.
     */
    private boolean handleStopRecorder(final Command cmd, final ICommandProxy proxy) {
        Log.d(TAG, "结束录音");
        stopVoiceRecorder(cmd, proxy);
        return true;
    }

    /**
     * Static and shared by all instances; isHasPermission overwrites bufferSizeInBytes on each
     * call.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;

    /**
     * Builds an AudioRecord from the static settings (mic, 44100 Hz, stereo, 16-bit PCM) using the
     * minimum buffer size and tries to start it. Access counts as granted only if the state
     * actually becomes RECORDSTATE_RECORDING. An IllegalStateException from startRecording is
     * caught, so that case falls through to the state check and returns false. The recorder is
     * released on both paths.
     */
    public static boolean isHasPermission(Context context) {

        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    private void requestVoiceType(Command cmd, ICommandProxy proxy) {
        final ICommandProxy cProxy = proxy;
        final Command command = cmd;
        String url = HostUtils.getVoiceHost(config) + "/speech-recognize-server/api/v1/speech/asrtp";
        Map requestParams = new HashMap();
        if (config != null && config.GameID != null) {
            requestParams.put("gameId", String.valueOf(config.GameID));
        }
        String paramStr = HttpUtils.mapToJSONStr(requestParams);
        String encodeUrl = CommonUtil.encodeUrl(url, config.sdkVersion, config.GameID, paramStr);
        Log.i("encodeUrl=%s", encodeUrl);
        httpHelper.getRequest(encodeUrl, requestParams, new HttpHandler() {

            @Override
            public void success(Map content) {
                startVoiceRecorder(content, command, cProxy);
            }


            @Override
            public void fail(Map content) {
                Map params = new HashMap();
                params.put("end", 1);
                params.put("code", 1001);
                params.put("resultText", "");
                params.put("errMsg", "无法获取服务器语音类型");
                Command result = CommandUtil.build(Consts.REQ_ACTION_START_RECORDER, params);
                if (cProxy != null) {
                    cProxy.sendCommand(result);
                }
            }
        });
    }

    /**
     * 开始录音声音检测
     */
    private void startVoiceRecorder(Map content, Command cmd, ICommandProxy proxy) {


        if (content != null) {
            String typeStr = (String) content.get("tp");
            if (typeStr != null) {
                Log.d("tp=%s", typeStr);
            }
        }
    }

    private void sendStopCommand() {
        Command extraCommand = CommandUtil.build(Consts.REQ_ACTION_STOP_RECORDER, null);
        if (mProxy != null)
            mProxy.sendCommand(extraCommand);
    }

    /**
     * 停止录音声音检测
     */
    private void stopVoiceRecorder(final Command cmd, final ICommandProxy proxy) {

        // Queued on the same worker as starts, so a stop sent right after a start runs only after
        // that start's digest has finished.
        if (tencentVoice != null) {
            worker.execute(new Runnable() {
                public void run() {
                    tencentVoice.digest(cmd, proxy);
                }
            });
        }
    }

    /**
     * Sends a stop_recorder command with no extras through the given proxy, and does nothing if
     * the proxy is null.
     */
    private void sendStopRecorderCommand(ICommandProxy proxy) {
        Command extraCommand = CommandUtil.build(Consts.REQ_ACTION_STOP_RECORDER, null);
        if (proxy != null)
            proxy.sendCommand(extraCommand);
    }

    /**
     * SDK通用录音结果，语音识别
     *
     * @param cmd
     * @param code
     * @param end
     * @param resultText
     */
    public void sendCommand(String cmd, int code, int end, String resultText) {
        // resultText null becomes "". Sending uses mProxy and is skipped if mProxy is null.
        android.util.Log.d("VoiceProcessor", "sendCommand :" + cmd);

        Map params = new HashMap();
        params.put("end", end);
        params.put("code", code);
        if (resultText == null) {
            params.put("resultText", "");
        } else {
            params.put("resultText", resultText);
        }
        Command extraCommand = CommandUtil.build(cmd, params);

        if (mProxy != null)
            mProxy.sendCommand(extraCommand);
    }

    /**
     * Keeps the activity for the permission request in handleStartRecorder and forwards it to
     * TencentVoice.
     */
    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
        Log.i(TAG, "bindActivity");
        this.activity = activity;
        if (tencentVoice != null) {
            tencentVoice.bindActivity(activity);
        }
    }

    @Override
    public boolean digest(Command cmd, ICommandProxy proxy) {
        Log.i(TAG, "digest command:" + cmd.action);
        boolean handled = false;
        // Other actions return false.
        switch (cmd.action) {
            case Consts.REQ_ACTION_START_RECORDER:
                handled = handleStartRecorder(cmd, proxy);
                break;
            case Consts.REQ_ACTION_STOP_RECORDER:
                handled = handleStopRecorder(cmd, proxy);
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Pauses TencentVoice and then sends stop_recorder outward through mProxy rather than queueing
     * a local stop. It also updates the stored activity.
     */
    public void onPause(Activity act) {
        super.onPause(act);
        this.activity = act;
        if (tencentVoice != null) {
            tencentVoice.onPause(act);
        }
        sendStopRecorderCommand(mProxy);
    }

    /**
     * Creates the HTTP helper and the storage helper from conf. Until this runs, getUserInfo
     * returns null.
     */
    public void register(GameSDKConfig conf) {
        super.register(conf);
        Log.i(TAG, "register");

        this.config = conf;
        httpHelper = new IHttpHelper(conf);
        storager = new StorageHelper(config, context);
        if (tencentVoice != null) {
            tencentVoice.register(conf);
        }
    }

    /**
     * Keeps its own copy of the proxy and gives the same proxy to TencentVoice.
     */
    @Override
    public void setProxy(ICommandProxy proxy) {
        super.setProxy(proxy);
        Log.i(TAG, "setProxy");
        this.proxy = proxy;
        if (tencentVoice != null) {
            tencentVoice.setProxy(this.proxy);
        }
    }

    /**
     * Clears the activity used for permission requests and unbinds TencentVoice.
     */
    public void unbindActivity() {
        super.unbindActivity();
        Log.i(TAG, "unbindActivity");
        activity = null;
        if (tencentVoice != null) {
            tencentVoice.unbindActivity();
        }
    }
}
