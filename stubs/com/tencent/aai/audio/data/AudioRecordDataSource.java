/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): the microphone as a source
 * of 16-bit mono PCM, through AudioRecord.
 */
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordDataSource {
    private AudioRecord record;

    public AudioRecordDataSource() {
    }

    /** Opens the microphone at the rate given; false when it won't record (no RECORD_AUDIO). */
    public synchronized boolean start(int sampleRate) {
        int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, sampleRate / 5));
            record.startRecording();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            return true;
        }
        release();
        return false;
    }

    /** Waits for the buffer's worth of audio; 0 or less once stopped. */
    public int read(short[] buffer) {
        return record.read(buffer, 0, buffer.length);
    }

    /** Stops recording, which ends a read that waits; from any thread. */
    public synchronized void stop() {
        if (record != null) {
            record.stop();
        }
    }

    public synchronized void release() {
        if (record != null) {
            record.release();
            record = null;
        }
    }
}
