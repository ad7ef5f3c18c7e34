/*
 * Action names shared by the voice command processor and recorder.
 */
package com.lanbero.gamesdk.plugin.pcm;

public class Consts {
    public final static String REQ_ACTION_START_RECORDER = "start_recorder";
    public final static String REQ_ACTION_STOP_RECORDER = "stop_recorder";

}
