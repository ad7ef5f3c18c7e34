/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai) client. It has each
 * recognition signed by the credential provider, records from the request's data source slice by
 * slice, tells voice from silence by volume and reports through the listeners in the order of a
 * recording. Nothing here recognises words, so its text is always empty, which is right for
 * silence (what the microphone gives under Robolectric).
 */
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AAIClient {
    /** What the stand-in recognises in any audio. */
    private static final String NO_WORDS = "";
    private final int appId;
    private final String secretId;
    private final AbsCredentialProvider credentialProvider;
    private final Map<Integer, AudioRecognizeRequest> running = new ConcurrentHashMap<>();
    private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();

    public AAIClient(Context context, int appId, String secretId, AbsCredentialProvider credentialProvider) throws ClientException {
        if (context == null || credentialProvider == null) {
            throw new ClientException("a context and a credential provider are needed");
        }
        this.appId = appId;
        this.secretId = secretId;
        this.credentialProvider = credentialProvider;
    }

    /**
     * Records and recognises on the calling thread until stopped, cancelled, the audio ends or
     * (with silent detection) silence lasts audioFlowSilenceTimeOut; ends with onSuccess unless
     * it failed or was cancelled.
     */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
            AudioRecognizeStateListener stateListener, AudioRecognizeTimeoutListener timeoutListener,
            AudioRecognizeConfiguration config) {
        int id = request.getRequestId();
        String source = "protocol=" + ClientConfiguration.getScheme() + "&appid=" + appId + "&secretid=" + secretId
                + "&" + request.toQuery() + "&timestamp=" + System.currentTimeMillis() / 1000;
        int rate = request.getTemplate().getSampleRate();
        AudioRecordDataSource data = request.getDataSource();
        if (running.size() >= ClientConfiguration.getMaxAudioRecognizeConcurrentNumber()) {
            resultListener.onFailure(request, new ClientException("too many recognitions at once"), null);
            return;
        }
        if (credentialProvider.getAudioRecognizeSign(source) == null) {
            resultListener.onFailure(request, new ClientException("the recognition has no sign"), null);
            return;
        }
        running.put(id, request);
        if (!data.start(rate)) {
            running.remove(id);
            resultListener.onFailure(request, new ClientException("the microphone does not record"), null);
            return;
        }
        stateListener.onStartRecord(request);
        short[] slice = new short[rate / 1000 * config.sliceTime];
        int seq = 0;
        int silentMs = 0;
        int volumeMs = 0;
        boolean inFlow = false;
        boolean heard = false;
        while (running.containsKey(id)) {
            int n = data.read(slice);
            if (n <= 0) {
                break;
            }
            int ms = n * 1000 / rate;
            int volume = volume(slice, n);
            volumeMs += ms;
            if (volumeMs >= config.minVolumeCallbackTime) {
                stateListener.onVoiceVolume(request, volume);
                volumeMs = 0;
            }
            boolean voiced = volume > config.sensitive;
            silentMs = voiced ? 0 : silentMs + ms;
            if (voiced && !inFlow) {
                inFlow = heard = true;
                stateListener.onVoiceFlowStart(request, seq);
                stateListener.onVoiceFlowStartRecognize(request, seq);
            }
            resultListener.onSliceSuccess(request, new AudioRecognizeResult(request.getVoiceId(), NO_WORDS), seq);
            if (inFlow && silentMs >= config.minAudioFlowSilenceTime) {
                inFlow = false;
                endFlow(request, seq++, resultListener, stateListener);
            }
            if (config.silentDetectTimeOut && silentMs >= config.audioFlowSilenceTimeOut) {
                if (heard) {
                    timeoutListener.onNextVoiceFlowTimeout(request);
                } else {
                    timeoutListener.onFirstVoiceFlowTimeout(request);
                }
                break;
            }
        }
        running.remove(id);
        data.stop();
        data.release();
        if (inFlow) {
            endFlow(request, seq, resultListener, stateListener);
        }
        stateListener.onStopRecord(request);
        if (!cancelled.remove(id)) {
            resultListener.onSuccess(request, NO_WORDS);
        }
    }

    /** Ends the recording; its results still come. False when it isn't running. */
    public boolean stopAudioRecognize(int requestId) {
        AudioRecognizeRequest request = running.remove(requestId);
        if (request == null) {
            return false;
        }
        request.getDataSource().stop();
        return true;
    }

    /** Ends the recording without its final result. False when it isn't running. */
    public boolean cancelAudioRecognize(int requestId) {
        cancelled.add(requestId);
        if (stopAudioRecognize(requestId)) {
            return true;
        }
        cancelled.remove(requestId);
        return false;
    }

    /** Stops every recording. */
    public void release() {
        for (Integer id : running.keySet()) {
            stopAudioRecognize(id);
        }
    }

    private static void endFlow(AudioRecognizeRequest request, int seq, AudioRecognizeResultListener resultListener,
            AudioRecognizeStateListener stateListener) {
        stateListener.onVoiceFlowFinishRecognize(request, seq);
        stateListener.onVoiceFlowFinish(request, seq);
        resultListener.onSegmentSuccess(request, new AudioRecognizeResult(request.getVoiceId(), NO_WORDS), seq);
    }

    /** Root mean square of the samples, in per cent of full scale. */
    private static int volume(short[] samples, int n) {
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return (int) (100 * Math.sqrt(sum / n) / Short.MAX_VALUE);
    }
}
