/*
 * Turns start_recorder and stop_recorder commands into recorder actions with an optional time
 * limit. digest routes each action. A start checks the microphone, takes the limit from extra's
 * recTime and launches a looper thread whose CountDownTimer reports stop_recorder through the
 * proxy when time runs out; it then starts the lazily created VoiceRecorder. A stop, or onPause,
 * stops or releases the recorder, cancels that timer and quits its looper. register supplies the
 * config that the first start hands to the recorder.
 */
package com.lanbero.gamesdk.plugin.pcm;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class VoiceProcessor extends BaseCommandProcessor {


    public VoiceProcessor(Context context) {
        super(context);
        this.context = context;
    }

    private static final String TAG = "VoiceProcessor";

    private GameSDKConfig config = null;

    private Context context = null;

    /**
     * Limit in seconds. It is 10 until a start brings extra; each start with extra overwrites it,
     * and the value carries over to starts that pass none.
     */
    int recTime = 10;
    private int timeCount = 0;
    private Handler timeHandler = null;

    private ServerCredentialProvider provider = null;

    private VoiceRecorder voiceRecorder = null;

    @Override
    public void register(GameSDKConfig config) {
        super.register(config);
        this.config = config;
        this.provider = new ServerCredentialProvider(this.context, this.config);
    }

    /**
     * The newest timer and the looper of the thread running it. A new start or a stop cancels the
     * old timer and quits that looper, so its thread ends.
     */
    CountDownTimer countDownTimer = null;
    private volatile Looper timerLooper = null;

    private boolean handleStartRecorder(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleStartRecorder");
        if (voiceRecorder != null && voiceRecorder.isRecording()) {
            Log.d(TAG, "正在录音,不能多次录音,请稍后再试");
            return true;
        }

        if (!VoiceRecorder.isHasPermission(context)) {
            // Without microphone access the caller gets a final start_recorder result (end 1, code
            // 1000), and neither recording nor timer starts.
            HashMap sendMap = new HashMap();
            sendMap.put("end", 1);
            sendMap.put("code", 1000);
            sendMap.put("resultText", "没有录音权限");
            Command command = CommandUtil.build(Consts.REQ_ACTION_START_RECORDER, sendMap);
            if (proxy != null) {
                proxy.sendCommand(command);
            }
            return true;
        }

        timeCount = 0;

        if (extra != null) {
            try {
                // The value must unbox as an Integer. A missing key (null) or another number type
                // throws, which sets the limit to 0 and so disables the timer.
                recTime = (int) extra.get("recTime");
                Log.d(TAG, "recTime = " + recTime);
            } catch (Exception e) {
                recTime = 0;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper looper=Looper.myLooper();//新线程中此时的looper为null
                if (looper==null) {
                    Log.d(TAG,"Looper.prepare()");
                    Looper.prepare();
                }

                Log.d(TAG, "计时器线程启动 recTime=" + recTime);

                // Looper.loop() blocks the thread until its looper is quit (at the countdown's end,
                // a stop or a pause), so when recTime is 0 or less the loop is never entered and
                // the thread simply ends.
                if (recTime > 0) {
                    if (countDownTimer != null) {
                        Log.d(TAG, "countDownTimer销毁 ");
                        countDownTimer.cancel();
                    }
                    if (timerLooper != null) timerLooper.quit();
                    timerLooper = Looper.myLooper();
                    Log.d(TAG, "countDownTimer构造 ");
                    // CountDownTimer binds to the looper of the thread that builds it, so its
                    // callbacks run here; with recTime 10 it ticks every 1000 ms and finishes
                    // after 10000 ms.
                    countDownTimer = new CountDownTimer(1000L * recTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.d(TAG, "计时器计数=" + millisUntilFinished);

                        }
                        @Override
                        public void onFinish() {
                            Log.d(TAG, "计时器结束");
                            sendStopRecorderCommand(proxy);
                            Looper.myLooper().quit();
                        }
                    };
                    Log.d(TAG, "计时器启动");
                    countDownTimer.start();
                    Looper.loop();
                }

            }
        }
        ).start();


        // Built once and reused, so the proxy passed on the first start is the one that all later
        // results go to.
        if (voiceRecorder == null) {
            Log.d(TAG, "voiceRecorder 创建");
            voiceRecorder = new VoiceRecorder(context, config, proxy);
        }
        voiceRecorder.startRecord();
        return true;
    }

    /**
     * Sends stop_recorder with null extra through the given proxy; used by the timer's finish and
     * by onPause.
     */
    final void sendStopRecorderCommand(ICommandProxy proxy) {
        Command command = CommandUtil.build(Consts.REQ_ACTION_STOP_RECORDER, null);
        if (proxy != null) {
            proxy.sendCommand(command);
        }
    }

    private boolean handleStopRecorder(Map extra, ICommandProxy proxy) {

        Log.d(TAG, "结束录音");
        if (voiceRecorder != null) {
            voiceRecorder.stopRecord();
        }
        // Cancelling keeps the timer's onFinish from sending another stop_recorder after this
        // stop.
        if (countDownTimer!=null) countDownTimer.cancel();
        if (timerLooper!=null) timerLooper.quit();
        return true;
    }


    @Override
    public boolean digest(Command command, ICommandProxy proxy) {
        Log.d(TAG, "digest command:" + command.action);

        switch (command.action) {
            case Consts.REQ_ACTION_START_RECORDER:
                return handleStartRecorder(command.extra, proxy);
            case Consts.REQ_ACTION_STOP_RECORDER:
                return handleStopRecorder(command.extra, proxy);
            default:
                break;
        }
        return false;
    }

    @Override
    public void bindActivity(Activity a) {
        super.bindActivity(a);
    }

    @Override
    public void unbindActivity() {
        super.unbindActivity();
    }

    @Override
    public void onPause(Activity a) {
        super.onPause(a);
        if (voiceRecorder != null) {
            voiceRecorder.unbind();
        }
        if (countDownTimer!=null) countDownTimer.cancel();
        if (timerLooper!=null) timerLooper.quit();
        sendStopRecorderCommand(mProxy);

    }

}
