/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): how a recording is cut
 * into slices and when silence ends it.
 */
package com.tencent.aai.model.type;

public class AudioRecognizeConfiguration {
    /** Milliseconds of audio per slice. */
    public final int sliceTime;
    public final boolean silentDetectTimeOut;
    /** Milliseconds of silence that end the recording, when silentDetectTimeOut. */
    public final int audioFlowSilenceTimeOut;
    /** Milliseconds of silence that end a voice flow. */
    public final int minAudioFlowSilenceTime;
    /** Milliseconds between volume reports. */
    public final int minVolumeCallbackTime;
    /** The volume (per cent of full scale) above which a slice holds voice. */
    public final float sensitive;

    private AudioRecognizeConfiguration(Builder b) {
        sliceTime = b.sliceTime;
        silentDetectTimeOut = b.silentDetectTimeOut;
        audioFlowSilenceTimeOut = b.audioFlowSilenceTimeOut;
        minAudioFlowSilenceTime = b.minAudioFlowSilenceTime;
        minVolumeCallbackTime = b.minVolumeCallbackTime;
        sensitive = b.sensitive;
    }

    public static class Builder {
        private int sliceTime = 40;
        private boolean silentDetectTimeOut = true;
        private int audioFlowSilenceTimeOut = 5000;
        private int minAudioFlowSilenceTime = 2000;
        private int minVolumeCallbackTime = 80;
        private float sensitive = 3;

        public Builder sliceTime(int ms) {
            sliceTime = ms;
            return this;
        }

        public Builder setSilentDetectTimeOut(boolean on) {
            silentDetectTimeOut = on;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int ms) {
            audioFlowSilenceTimeOut = ms;
            return this;
        }

        public Builder minAudioFlowSilenceTime(int ms) {
            minAudioFlowSilenceTime = ms;
            return this;
        }

        public Builder minVolumeCallbackTime(int ms) {
            minVolumeCallbackTime = ms;
            return this;
        }

        public Builder sensitive(float volume) {
            sensitive = volume;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration(this);
        }
    }
}
