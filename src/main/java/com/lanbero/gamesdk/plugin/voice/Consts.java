/*
 * String constants for the voice plugin: the two command actions dispatched by VoiceProcessor,
 * server API paths, and the names of the voice engine types.
 */
package com.lanbero.gamesdk.plugin.voice;

public class Consts {
    public static final String REQ_ACTION_START_RECORDER = "start_recorder";
    public static final String REQ_ACTION_STOP_RECORDER = "stop_recorder";

    // URL PATH
    public static final String PATH_VOICE_SIGN_URL = "/speech-recognize-server/api/v1/speech/sign";
    public static final String PATH_VOICE_CALLBACK_URL = "/speech-recognize-server/api/v1/speech/callback";

    // 语音类型
    public static final String TYPE_YITU = "yituasr";
    public static final String TYPE_TENCENT = "tencentsdk";
}
