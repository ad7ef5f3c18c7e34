/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): silence that ended a
 * recording, before any voice (first) or after some (next).
 */
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeTimeoutListener {
    void onFirstVoiceFlowTimeout(AudioRecognizeRequest request);

    void onNextVoiceFlowTimeout(AudioRecognizeRequest request);
}
