/*
 * Drives one streaming speech recognition at a time through the AAI SDK and forwards its output as
 * commands. startRecord builds a request and configuration and starts recognition on a worker
 * thread. The SDK's listeners fill resMap with per-sequence text and set isRecording and
 * currentRequestId; they send start_recorder results with end 0 for partial text and end 1 for the
 * final text or an error. stopRecord stops the request recorded by onStartRecord, and stop notices
 * go out as stop_recorder from the main thread. unbind releases the client so the next startRecord
 * creates a fresh one, while isHasPermission is a separate static microphone probe.
 */
package com.lanbero.gamesdk.plugin.pcm;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VoiceRecorder {
    public static final int apppId = 0;
    public static final String secretId = "YOUR_SECRET_ID";

    private final static String TAG = "VoiceProcessor";


    /**
     * Given to each AAIClient, so the SDK gets its signatures through ServerCredentialProvider.
     */
    private AbsCredentialProvider credentialProvider = null;

    public VoiceRecorder(Context context, GameSDKConfig gameSDKConfig, ICommandProxy proxy) {
        this.gameSDKConfig = gameSDKConfig;
        this.context = context;
        this.proxy = proxy;
        this.credentialProvider = new ServerCredentialProvider(context, gameSDKConfig);
        handler = new Handler(Looper.getMainLooper());

        // These setters are static, so they apply to every client in the process and are set again
        // each time a VoiceRecorder is constructed; concurrency is held to one recognition and one
        // slice at a time.
        ClientConfiguration.setServerProtocolHttps(true);
        ClientConfiguration.setMaxAudioRecognizeConcurrentNumber(1);
        ClientConfiguration.setMaxRecognizeSliceConcurrentNumber(1);
        Log.d(TAG, "VoiceRecorder 构造");
    }

    private GameSDKConfig gameSDKConfig;
    private ICommandProxy proxy;
    private Context context;

    //语音识别客户端
    AAIClient aaiClient;

    /**
     * Bound to the main looper; stop notices are posted through it so they leave from the main
     * thread, whatever thread raised them.
     */
    Handler handler;


    /**
     * Recognized text per sequence number. Insertion order is kept and a repeated seq replaces its
     * text in place, so the joined text stays in first-arrival order.
     */
    LinkedHashMap<String, String> resMap = new LinkedHashMap<>();

    /**
     * Set by onStartRecord. It stays 0 until the SDK reports the first start, and it is the id
     * that stopRecord asks the client to stop.
     */
    int currentRequestId = 0;
    /**
     * Written on SDK callback threads and read from callers, hence volatile; startRecord checks it
     * to refuse a second session.
     */
    volatile boolean isRecording = false;

    //语音识别返回结果类，用于获取语音识别结果。
    final AudioRecognizeResultListener audioRecognizeResultlistener = new AudioRecognizeResultListener() {

        @Override
        public void onSliceSuccess(final AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            //分片识别结果回调
            resMap.put(String.valueOf(seq), result.getText());
            // Each slice resends the whole text so far as a partial result (code 0, end 0); e.g.
            // seq 0 "he" then seq 1 "llo" sends "he" and then "hello".
            String resultText = buildMessage(resMap);
            sendCommand(Consts.REQ_ACTION_START_RECORDER, 0, 0, resultText);
        }

        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            // Segments share resMap with slices, so a segment with the same seq overwrites that
            // slice's text.
            resMap.put(String.valueOf(seq), result.getText());
            String resultText = buildMessage(resMap);
            sendCommand(Consts.REQ_ACTION_START_RECORDER, 0, 0, resultText);
        }

        @Override
        public void onSuccess(final AudioRecognizeRequest request, String result) {
            //整段语音识别结果回调
            Log.d(TAG, "onSuccess :" + result);
            // The final result sends the SDK's whole string rather than resMap, and end 1 marks it
            // as the session's last result.
            sendCommand(Consts.REQ_ACTION_START_RECORDER, 0, 1, result);
        }

        @Override
        public void onFailure(final AudioRecognizeRequest request, ClientException clientException, ServerException serverException) {
            //当语音识别请求失败时，该回调被触发。
            if (clientException != null) {
                Log.d(TAG, "客户端异常");
                clientException.printStackTrace();
                Log.d(TAG, clientException.getMessage());
            }

            if (serverException != null) {
                Log.d(TAG, "服务端异常");
                serverException.printStackTrace();
                Log.d(TAG, serverException.getMessage());
            }
            // The caller gets an error (code 1001) as the final result, with the text so far.
            sendCommand(Consts.REQ_ACTION_START_RECORDER, 1001, 1, buildMessage(resMap));
        }
    };

    //语音识别请求时配置的状态监听器类，用于接收语音识别过程中所回调的状态
    final AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {
        //录音开始
        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            currentRequestId = request.getRequestId();
            isRecording = true;
            Log.d(TAG, "onStartRecord :开始录音");
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            //录音结束
            isRecording = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onStopRecord :结束录音");
                    sendStopCommand();
                }
            });
        }

        @Override
        public void onVoiceFlowStart(AudioRecognizeRequest request, int seq) {
            //语音分片开始
        }

        @Override
        public void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int seq) {
            //语音分片开始检测
        }

        @Override
        public void onVoiceFlowFinish(AudioRecognizeRequest request, int seq) {
            //语音分片结束
        }

        @Override
        public void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int seq) {
            //语音分片结束检测
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
            //音量回调
        }
    };

    //语音识别请求时配置的超时监听器类
    final AudioRecognizeTimeoutListener audioRecognizeTimeoutListener = new AudioRecognizeTimeoutListener() {
        @Override
        public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {
            //第一个分片检测超时
        }

        @Override
        public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {
            //后续分片检测超时
        }
    };


    /**
     * Joins the values in the map's iteration order with no separator; an empty map gives an empty
     * string, which the failure callback then sends as the text.
     */
    final String buildMessage(Map<String, String> map) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuffer.append(entry.getValue());
        }
        return stringBuffer.toString();
    }

    /**
     * In this class these settings are used only by isHasPermission's probe; the recognition
     * request takes audio from its own AudioRecordDataSource.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;

    /**
     * Probes microphone access by opening a 44100 Hz stereo 16-bit AudioRecord with the minimum
     * buffer and trying to start it, which also overwrites the shared bufferSizeInBytes. Both
     * outcomes release the recorder, so the microphone is free for the real session.
     */
    public static boolean isHasPermission(Context context) {
        bufferSizeInBytes = 0;//缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
                sampleRateInHz, channelConfig, audioFormat);

        //  isPermissionGraned
        AudioRecord audioRecord = new AudioRecord(
                audioSource,
                sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        try {
            // An uninitialized recorder throws IllegalStateException here; it is caught so that
            // the state check below decides the result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (audioRecord.getRecordingState() != audioRecord.RECORDSTATE_RECORDING) {
            //在缺少权限的情况下，audioRecord.startRecording()不会产生异常。
            //只能通过AudioRecord.getRecordingState来获取当前的录制状态是否是RECORDSTATE_RECORDING状态。
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }


    final void sendStopCommand() {
        Command command = CommandUtil.build(Consts.REQ_ACTION_STOP_RECORDER, null);
        if (proxy != null) {
            proxy.sendCommand(command);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Packs end, code and resultText into the command extra. A null text becomes an empty string
     * so receivers always get a string, and nothing is sent when proxy is null.
     */
    public void sendCommand(String actionCommand, int code, int end, String resultText) {
        Log.d(TAG, "sendCommand :" + actionCommand);
        HashMap sendMap = new HashMap();
        sendMap.put("end", end);
        sendMap.put("code", code);
        if (resultText == null) {
            sendMap.put("resultText", "");
        } else {
            sendMap.put("resultText", resultText);
        }
        Command command = CommandUtil.build(actionCommand, sendMap);
        if (proxy != null) {
            proxy.sendCommand(command);
        }
    }

    public void startRecord() {
        // Starting while a session is active does nothing, so the running session's resMap is not
        // cleared.
        if (isRecording) return;
        // Clearing here keeps text from the previous session out of this session's partial and
        // error results.
        resMap.clear();
        Log.d(TAG, "startRecord");
        final AudioRecognizeRequest request;
        request = new AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(new AudioRecordDataSource())
                .setFilterDirty(0)  // 0 ：默认状态 不过滤脏词 1：过滤脏词
                .setFilterModal(0) // 0 ：默认状态 不过滤语气词  1：部分过滤 2：严格过滤
                .setFilterPunc(0) // 0 ：默认状态 不过滤标点符号 1：过滤句末的句号 2：过滤所有标点
                .setConvert_num_mode(1) //0：根据场景智能转换为阿拉伯数字；1：全部转为中文数字。
                .template(new AudioRecognizeTemplate("16k_zh_caption", 0, 0))
                .build();

        final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration.Builder()
                .sliceTime(200) //分片大小
                .setSilentDetectTimeOut(true)  //是否开启尾部静音检测
                .audioFlowSilenceTimeOut(5000) //静音判断超时时长
                .minAudioFlowSilenceTime(5000)
                .minVolumeCallbackTime(80)
                .sensitive(2.5f)  // 检测场景的灵敏度
                .build();

        // Creating the client can throw ClientException; in that case no recognition starts, the
        // caller gets an error (code 1001) as the final result and aaiClient stays null, so the
        // next start tries again.
        if (aaiClient == null) { //第一次启动语音识别，需要创建AAIClient实例
            try {
                aaiClient = new AAIClient(context, apppId, secretId, credentialProvider);
                // startAudioRecognize runs on a new thread so startRecord returns right away;
                // request and configuration are final so the thread can capture them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        aaiClient.startAudioRecognize(request, audioRecognizeResultlistener, audioRecognizeStateListener, audioRecognizeTimeoutListener, configuration);
                    }
                }).start();
            } catch (ClientException e) {
                e.printStackTrace();
                sendCommand(Consts.REQ_ACTION_START_RECORDER, 1001, 1, "");
            }
        } else {
            // Reuses the client created by an earlier start.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    aaiClient.startAudioRecognize(request, audioRecognizeResultlistener, audioRecognizeStateListener, audioRecognizeTimeoutListener, configuration);
                }
            }).start();
        }
    }

    /**
     * Stopping runs off the caller's thread. When there is no client or stopAudioRecognize returns
     * false, a stop_recorder is posted to the main thread so the caller still hears of the stop.
     * On true nothing is sent here, and the notice is left to onStopRecord.
     */
    public void stopRecord() {
        Log.d(TAG, "stopRecord ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean hasStoped = false;
                if (aaiClient != null) {
                    hasStoped = aaiClient.stopAudioRecognize(currentRequestId);
                }
                if (!hasStoped) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendStopCommand();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Releases and drops the client, so a later startRecord builds a new AAIClient.
     */
    public void unbind() {
        if (aaiClient != null) {
            aaiClient.release();
            aaiClient = null;
        }
    }

}
