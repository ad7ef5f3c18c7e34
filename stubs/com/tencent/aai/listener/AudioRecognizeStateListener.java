/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): the recording's steps.
 */
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onVoiceFlowStart(AudioRecognizeRequest request, int seq);

    void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int seq);

    void onVoiceFlowFinish(AudioRecognizeRequest request, int seq);

    void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int seq);

    /** The loudness of the latest audio, 0 to 100 (per cent of full scale). */
    void onVoiceVolume(AudioRecognizeRequest request, int volume);
}
