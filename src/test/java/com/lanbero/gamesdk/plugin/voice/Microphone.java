/*
 * Replaces AudioRecord's native calls for Robolectric tests: start succeeds only while the app
 * holds RECORD_AUDIO, and each read blocks until the shadowed uptime clock reaches the time its
 * samples would take, then returns zeros. The start time and frame count tie every read to the
 * clock, and the static flag shows tests that a read was reached.
 */
package com.lanbero.gamesdk.plugin.voice;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.SystemClock;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The device's microphone: it records only with RECORD_AUDIO, and gives silence as the clock passes. */
@Implements(AudioRecord.class)
public class Microphone {
    static volatile boolean listening;
    @RealObject
    private AudioRecord record;
    private long startedAt;
    private long frames;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        // This is a tenth of a second of 16-bit samples in bytes; 16000 Hz mono gives 16000 / 10 *
        // 1 * 2 = 3200.
        return sampleRate / 10 * channelCount * 2;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        startedAt = SystemClock.uptimeMillis();
        return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? AudioRecord.SUCCESS : AudioRecord.ERROR;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) throws InterruptedException {
        listening = true;
        // At 16000 Hz mono with 3200 frames already read, a 1600-sample read is due at (3200 +
        // 1600) * 1000 / 16000 = 300 ms after start.
        long due = startedAt + (frames + size / record.getChannelCount()) * 1000 / record.getSampleRate();
        while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && SystemClock.uptimeMillis() < due) {
            Thread.sleep(1);
        }
        // A stop during the wait returns 0 samples and counts no frames.
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return 0;
        }
        Arrays.fill(data, offset, offset + size, (short) 0);
        frames += size / record.getChannelCount();
        return size;
    }
}
