/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): the recognition engine, by
 * name ("16k_zh": 16 kHz audio, Chinese).
 */
package com.tencent.aai.model.type;

public class AudioRecognizeTemplate {
    private final String engineModelType;
    private final int resFormat;
    private final int resType;

    public AudioRecognizeTemplate(String engineModelType, int resFormat, int resType) {
        this.engineModelType = engineModelType;
        this.resFormat = resFormat;
        this.resType = resType;
    }

    /** The audio rate the engine takes, from the number of kHz its name starts with. */
    public int getSampleRate() {
        return Integer.parseInt(engineModelType.substring(0, engineModelType.indexOf('k'))) * 1000;
    }

    /** The request's parameters for the engine. */
    public String toQuery() {
        return "engine_model_type=" + engineModelType + "&res_format=" + resFormat + "&res_type=" + resType;
    }
}
