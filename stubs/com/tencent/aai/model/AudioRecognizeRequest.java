/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): one recognition to run,
 * with its audio and the engine's options; each gets its own id.
 */
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecognizeRequest {
    private static final AtomicInteger lastId = new AtomicInteger();
    private final int requestId = lastId.incrementAndGet();
    private final String voiceId = UUID.randomUUID().toString();
    private final Builder options;

    private AudioRecognizeRequest(Builder options) {
        this.options = options;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public AudioRecordDataSource getDataSource() {
        return options.dataSource;
    }

    public AudioRecognizeTemplate getTemplate() {
        return options.template;
    }

    /** The request's parameters, as they are signed. */
    public String toQuery() {
        return options.template.toQuery() + "&voice_id=" + voiceId + "&filter_dirty=" + options.filterDirty
                + "&filter_modal=" + options.filterModal + "&filter_punc=" + options.filterPunc
                + "&convert_num_mode=" + options.convertNumMode;
    }

    public static class Builder {
        private AudioRecordDataSource dataSource;
        private AudioRecognizeTemplate template = new AudioRecognizeTemplate("16k_zh", 0, 0);
        private int filterDirty;
        private int filterModal;
        private int filterPunc;
        private int convertNumMode = 1;

        public Builder pcmAudioDataSource(AudioRecordDataSource source) {
            dataSource = source;
            return this;
        }

        public Builder setFilterDirty(int filter) {
            filterDirty = filter;
            return this;
        }

        public Builder setFilterModal(int filter) {
            filterModal = filter;
            return this;
        }

        public Builder setFilterPunc(int filter) {
            filterPunc = filter;
            return this;
        }

        public Builder setConvert_num_mode(int mode) {
            convertNumMode = mode;
            return this;
        }

        public Builder template(AudioRecognizeTemplate t) {
            template = t;
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(this);
        }
    }
}
