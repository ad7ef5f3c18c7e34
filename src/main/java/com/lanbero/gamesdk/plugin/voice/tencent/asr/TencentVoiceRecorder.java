/*
 * Wraps a Tencent AAI recognition client and turns its callbacks into start_recorder commands sent
 * through the proxy, each carrying code, end and resultText. startRecord builds a 16k Chinese
 * request and starts it on a new thread, creating the client on first use; stopRecord stops the
 * current request by id. Slice and segment texts are kept in resMap by seq, so every partial
 * command (end 0) carries the whole text so far. Success or failure sends end 1 and then a
 * stop_recorder command. isRecording follows onStartRecord and onStopRecord, and stopRequested
 * catches a stop that arrives before the SDK reports the start.
 */
package com.lanbero.gamesdk.plugin.voice.tencent.asr;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SignHttpErrorCallback;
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
import com.tencent.aai.model.type.ServerProtocol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TencentVoiceRecorder {

    private static final String TAG = "VoiceProcessor";
    private GameSDKConfig gameSDKConfig;
    private Context context;
    private AAIClient aaiClient;
    private  AbsCredentialProvider credentialProvider = null;
    /**
     * Keyed by seq as a string. LinkedHashMap keeps keys in first-seen order, so a later text for
     * the same seq replaces the old one in place. Example: seq 0 "hel", then seq 0 "hello", then
     * seq 1 "bye" gives "hellobye".
     */
    LinkedHashMap<String, String> resMap = new LinkedHashMap<String, String>();
    /**
     * The id from the latest onStartRecord. Both stopRecord and the cancel in startRecord target
     * it; it is 0 until the first start.
     */
    int currentRequestId = 0;
    private ICommandProxy proxy;
    /**
     * It is written on SDK callback threads and read by callers through isRecording(), hence
     * volatile.
     */
    private volatile boolean isRecording = false;
    /** Set by stopRecord, cleared by startRecord: a stop that comes before onStartRecord. */
    private volatile boolean stopRequested = false;
    public static int bufferSizeInBytes = 0;
    public static final int apppId = 0;
    public static final String secretId = "YOUR_SECRET_ID";
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    private SignHttpErrorCallback errorCallback = new SignHttpErrorCallback() {
        @Override
        public void fail(Map<String, Object> params) {
            // A failed sign post is reported as code 1000 with end 1 and empty text, the same as a
            // failed client construction. No stop_recorder command follows.
            sendCommand("start_recorder", 1000, 1, "");
        }
    };
    /**
     * 识别请求结果监听类
     */
    final AudioRecognizeResultListener audioRecognizeResultlistener = new AudioRecognizeResultListener() {

        /**
         * 识别失败的回调
         * @param request
         * @param errorMessage 客户端异常
         * @param serverException 服务端异常
         */
        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException errorMessage, ServerException serverException) {
            // Both exceptions may be null or set; they are only logged and do not change what is
            // sent.
            if (errorMessage != null) {
                Log.d(TAG, "客户端异常");
            }

            if (serverException != null) {
                Log.d(TAG, "服务端异常");
            }

            // The text gathered so far is sent as the final result with code 0 and end 1, so a
            // failure still delivers partial text. resMap is then cleared for the next request.
            String result = buildMessage(resMap);
            resMap.clear();
            Log.d(TAG, "Failure : "+result);
            sendCommand("start_recorder", 0, 1, result);
            // The stop_recorder command always follows the end-1 result.
            sendStopCommand();
        }

        /**
         * 录音分段识别完成的回调
         * @param request
         * @param result 分段结果
         */
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            // The segment text overwrites any slice text stored under the same seq and keeps that
            // seq's position in the joined message.
            resMap.put(String.valueOf(seq), result.getText());
            String message = buildMessage(resMap);
            Log.d(TAG, "SegmentSuccess : "+message);

            Log.d(TAG, "voiceID="+result.getVoiceId());
            // Code 0 with end 0 marks a partial result; resultText holds all segments joined so
            // far.
            sendCommand("start_recorder", 0, 0, message);
        }

        /**
         * 录音分片识别完成的回调
         * @param request request对象
         * @param sliceResult 分片结果
         */
        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult sliceResult, int seq) {
            // Same handling as segments: put by seq, rebuild the whole message, and send it with
            // end 0.
            resMap.put(String.valueOf(seq), sliceResult.getText());
            String message = buildMessage(resMap);
            Log.d(TAG, "SliceSuccess : "+message);

            Log.d(TAG, "voiceID="+sliceResult.getVoiceId());
            sendCommand("start_recorder", 0, 0, message);
        }

        /**
         * 录音完全识别完成的回调
         * @param request
         * @param result 识别结果
         */
        @Override
        public void onSuccess(AudioRecognizeRequest request, String result) {
            // The SDK's full result string is sent as is, not rebuilt from resMap. resMap is
            // cleared so stale partial text is not reused.
            Log.d(TAG, "onSuccess :"+result);

            resMap.clear();

            Log.d(TAG, "Success : "+result);

            sendCommand("start_recorder", 0, 1, result);
            sendStopCommand();
        }
    };

    /**
     * 录音状态回调监听类，通过设置 audioRecognizeStateListener 可以监听录音状态变化
     */

    final AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {
        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            // The id is stored before the stopRequested check, so the deferred stop targets this
            // request.
            currentRequestId = request.getRequestId();
            isRecording = true;
            Log.d(TAG, "onStartRecord :开始录音"+" currentRequestId="+currentRequestId);
            // A stop that came while the SDK was still starting ends this request now.
            if (stopRequested && aaiClient != null) {
                aaiClient.stopAudioRecognize(currentRequestId);
            }

        }

        @Override
        public void onVoiceFlowStart(AudioRecognizeRequest audioRecognizeRequest, int i) {

        }

        @Override
        public void onVoiceFlowStartRecognize(AudioRecognizeRequest audioRecognizeRequest, int i) {

        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest audioRecognizeRequest, int i) {

        }

        @Override
        public void onVoiceFlowFinishRecognize(AudioRecognizeRequest audioRecognizeRequest, int i) {

        }

        @Override
        public void onVoiceFlowFinish(AudioRecognizeRequest audioRecognizeRequest, int i) {

        }

        /**
         * 录音结束时回调
         * @param request 相关请求
         */
        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            // This only clears the flag. The end-1 result and the stop command come from the
            // result listener.
            isRecording = false;
        }


    };

    /**
     * 录音超时处理回调类, 通过 audioRecognizeTimeoutListener 可以设置语音断句超时回调
     */
    final AudioRecognizeTimeoutListener audioRecognizeTimeoutListener = new AudioRecognizeTimeoutListener() {
        @Override
        public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {
        }


        @Override
        public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {
        }
    };
    Handler handler;

    /**
     * The credential provider is built with this player's uniqueId, so every sign this recorder
     * asks for carries it.
     */
    public TencentVoiceRecorder(Context context, GameSDKConfig config, ICommandProxy proxy, String uniqueId) {
        this.gameSDKConfig = config;
        this.context = context;
        this.proxy = proxy;
        credentialProvider = new ServerCredentialProvider(context, gameSDKConfig, errorCallback,uniqueId);
        handler = new Handler(Looper.getMainLooper());

        // These are static calls on ClientConfiguration: WSS protocol, and at most one concurrent
        // recognition and one concurrent slice request.
        ClientConfiguration.setServerProtocol(ServerProtocol.ServerProtocolWSS);
        ClientConfiguration.setMaxAudioRecognizeConcurrentNumber(1);
        ClientConfiguration.setMaxRecognizeSliceConcurrentNumber(1);
        Log.d(TAG, "VoiceRecorder 构造");
    }

    /**
     * Appends the values in map iteration order with no separator; an empty map gives "". Example:
     * {"0":"hi","1":" there"} gives "hi there".
     */
    private String buildMessage(Map<String, String> resMap) {
        Iterator iteratorMap = resMap.entrySet().iterator();
        StringBuffer msg = new StringBuffer();
        while (iteratorMap.hasNext()) {
            Map.Entry entry = (Map.Entry) iteratorMap.next();
            msg.append(entry.getValue());
        }
        return msg.toString();
    }


    /**
     * A stop_recorder command with no extra. It is dropped when no proxy is set.
     */
    private void sendStopCommand() {
        Command cmd = CommandUtil.build("stop_recorder", null);
        if (this.proxy != null) {
            this.proxy.sendCommand(cmd);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * end and code go in as Integers. A null resultText becomes "", so receivers always find a
     * string. Without a proxy the command is silently dropped.
     */
    public void sendCommand(String event, int code, int end, String resultText) {
        Log.d(TAG, "sendCommand :" + event);
        Map extra = new HashMap();
        extra.put("end", end);
        extra.put("code", code);

        if (resultText == null) {
            extra.put("resultText", "");
        } else {
            extra.put("resultText", resultText);
        }

        Command cmd = CommandUtil.build(event, extra);
        if (this.proxy != null) {
            this.proxy.sendCommand(cmd);
        }
    }


    public void startRecord() {
        // isRecording becomes true only in onStartRecord, so this guard applies once the SDK has
        // reported the start.
        if (isRecording) {
            return;
        }
        // Clearing here keeps text from an earlier request out of this one's messages.
        resMap.clear();
        // Reset before the request starts, so a stop from an earlier session does not end this one
        // in onStartRecord.
        stopRequested = false;
        Log.d(TAG, "startRecord");
        /**
         * 请求设置：数据源、过滤选项、数字转换模式和识别模板
         */
        AudioRecognizeRequest audioRecognizeRequest = new AudioRecognizeRequest
                .Builder()
                .pcmAudioDataSource(new AudioRecordDataSource()) // 设置数据源
                .setFilterDirty(0)
                .setFilterModal(0)
                .setFilterPunc(0)
                .setConvert_num_mode(1)
                .template(new AudioRecognizeTemplate("16k_zh", 0, 0)) // 设置 16k
                .build();

        /**
         * 语音配置：分片间隔、静音检测及超时、音量回调间隔和灵敏度
         */
        AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration
                .Builder()
                .sliceTime(100)
                .setSilentDetectTimeOut(true)
                .audioFlowSilenceTimeOut(5000)
                .minAudioFlowSilenceTime(5000)
                .minVolumeCallbackTime(80)
                .sensitive(2.5f)
                .build();


        // The client is created on the first start. If the constructor throws ClientException,
        // aaiClient stays null, the caller gets code 1000 and end 1 as for a failed sign, and the
        // next start tries again.
        if (aaiClient == null) {
            try {
                aaiClient = new AAIClient(context, apppId, secretId, credentialProvider);
                // The start runs on its own thread, so startRecord returns before recognition
                // begins. Results arrive through the three listeners.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        //开始录音
                        aaiClient.startAudioRecognize(
                                audioRecognizeRequest,
                                audioRecognizeResultlistener,
                                audioRecognizeStateListener,
                                audioRecognizeTimeoutListener,
                                audioRecognizeConfiguration);
                    }
                });
                thread.start();

            } catch (ClientException e) {
                e.printStackTrace();
                sendCommand("start_recorder", 1000, 1, "");
            }
        } else {
            // The earlier request, found by currentRequestId, is cancelled on the same thread just
            // before the new start, so the two calls happen in that order.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    //结束上次录音
                    aaiClient.cancelAudioRecognize(currentRequestId);

                    //开始录音
                    aaiClient.startAudioRecognize(
                            audioRecognizeRequest,
                            audioRecognizeResultlistener,
                            audioRecognizeStateListener,
                            audioRecognizeTimeoutListener,
                            audioRecognizeConfiguration);
                }
            });
            thread.start();
        }

    }

    public void stopRecord() {
        Log.d(TAG, "stopRecord ");
        // The flag is set before the stop thread runs, so an onStartRecord that arrives later
        // still sees it and stops its request.
        stopRequested = true;

        // Stopping runs on a new thread. If no client exists yet it does nothing; a request the SDK
        // has not reported started yet is stopped in onStartRecord.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (aaiClient != null) {
                    //停止录音
                    aaiClient.stopAudioRecognize(currentRequestId);
                }
            }
        });
        thread.start();


    }

    /**
     * The client is released and nulled, so a later startRecord on this instance builds a new one.
     * isRecording and resMap are left as they are.
     */
    public void unbind() {
        if (aaiClient != null) {
            aaiClient.release();
            aaiClient = null;
        }
    }

}
