package com.lanbero.gamesdk.plugin.voice.tencent.asr;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.Map;

/**
 * Sends start_recorder and stop_recorder commands to a TencentVoiceRecorder, which is created on
 * first use and again for each new player. It also runs a countdown that stops recording after
 * recTime seconds.
 */
public class TencentVoice {
    private static final String TAG = "VoiceProcessor";
    private GameSDKConfig config = null;

    private TencentVoiceRecorder voiceRecorder = null;
    private Context context = null;
    private Activity activity;
    private ICommandProxy proxy;
    private CountDownTimer countDownTimer = null;
    private volatile Looper timerLooper = null;
    private int recTime = 10;
    private String uniqueId;
    private String recorderUniqueId;

    public TencentVoice(Context context) {

        this.context = context;
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Returns false for any other action so the caller can handle it elsewhere.
     */
    public boolean digest(Command command, ICommandProxy proxy) {
        Log.d(TAG, "digest command:" + command.action);
        switch (command.action) {

            case "start_recorder":
                return handleStartRecorder(command.extra, proxy);
            case "stop_recorder":
                return handleStopRecorder(command.extra, proxy);
            default:
                return false;
        }

    }

    /**
     * Pausing stops the recorder and the timer, then sends stop_recorder to the proxy.
     */
    public void onPause(Activity activity) {
        stopVoiceRecorder();
        sendStopRecorderCommand(proxy);
    }

    public void register(GameSDKConfig config) {
        this.config = config;
    }

    public void setProxy(ICommandProxy proxy) {
        this.proxy = proxy;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void unbindActivity() {
        this.activity = null;
    }

    private boolean handleStartRecorder(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleStartRecorder");
        // A start that arrives while recording is ignored but still counts as handled.
        if (voiceRecorder != null && voiceRecorder.isRecording()) {
            Log.d(TAG, "正在录音,不能多次录音,请稍后再试");
            return true;
        }

        // When extra is null, recTime keeps its previous value, which starts at 10. A missing or
        // non-Integer value fails the unboxing cast and sets 0, which means no timer.
        if (extra != null) {
            try {
                this.recTime = (Integer) extra.get("recTime");

                Log.d(TAG, "recTime = " + recTime);
            } catch (Exception e) {
                recTime = 0;
            }
        }
        // 在新线程中启动倒计时
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // CountDownTimer needs a Looper on the thread that creates it, so this worker
                // prepares one first. With recTime 0 the thread ends without looping; otherwise it
                // ends when stopVoiceRecorder quits the looper.
                if (Looper.myLooper() == null) {
                    Log.d(TAG, "Looper.prepare()");
                    Looper.prepare();
                }

                /* 倒数计时 */
                Log.d(TAG, "计时器线程启动 recTime=" + recTime);
                if (recTime > 0) {
                    if (countDownTimer != null) {
                        Log.d(TAG, "countDownTimer销毁 ");
                        countDownTimer.cancel();
                    }
                    if (timerLooper != null) {
                        timerLooper.quit();
                    }
                    timerLooper = Looper.myLooper();

                    Log.d(TAG, "countDownTimer构造 ");
                    // For example, recTime 10 gives a 10000 ms timer that ticks every 1000 ms.
                    countDownTimer = new CountDownTimer(1000L * recTime, 1000L) {
                        @Override
                        public void onTick(long l) {
                            Log.d(TAG, "计时器计数=" + l);
                        }

                        @Override
                        public void onFinish() {
                            Log.d(TAG, "计时器结束");
                            stopVoiceRecorder();
                        }
                    };

                    Log.d(TAG, "计时器启动");
                    countDownTimer.start();

                    // This call keeps the thread running so the timer callbacks can be delivered,
                    // until the looper is quit.
                    Looper.loop();
                }
            }
        });
        thread.start();


        // Recording starts on the calling thread as soon as the timer thread is launched, without
        // waiting for it.
        startVoiceRecorder(proxy);

        return true;
    }

    private boolean handleStopRecorder(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "结束录音");
        stopVoiceRecorder();

        return true;
    }

    private void sendStopRecorderCommand(ICommandProxy proxy) {
        Command cmd = CommandUtil.build("stop_recorder", null);
        if (proxy != null) {
            proxy.sendCommand(cmd);
        }
    }

    /**
     * The recorder is built at the first start and again when the uniqueId has changed, so its
     * signs are for the player logged in now; it keeps the config and proxy it was built with.
     */
    private void startVoiceRecorder(ICommandProxy proxy) {
        if (voiceRecorder == null || !TextUtils.equals(uniqueId, recorderUniqueId)) {
            Log.d(TAG, "voiceRecorder 创建");
            if (voiceRecorder != null) {
                voiceRecorder.unbind();
            }
            voiceRecorder = new TencentVoiceRecorder(context, config, proxy,uniqueId);
            recorderUniqueId = uniqueId;
        }
        voiceRecorder.startRecord();
    }

    /**
     * Works even when nothing has started, because the members are checked for null. The timer's
     * looper is quit so its thread ends.
     */
    private void stopVoiceRecorder() {
        if (voiceRecorder != null) {
            voiceRecorder.stopRecord();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (timerLooper != null) {
            timerLooper.quit();
        }
    }


}
