/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): the client's settings, for
 * the whole process.
 */
package com.tencent.aai.config;

import com.tencent.aai.model.type.ServerProtocol;

public class ClientConfiguration {
    private static volatile String scheme = "wss";
    private static volatile int maxAudioRecognizeConcurrentNumber = 2;

    public static void setServerProtocol(ServerProtocol protocol) {
        scheme = "wss";
    }

    public static void setServerProtocolHttps(boolean https) {
        scheme = https ? "https" : "wss";
    }

    /** How many recognitions may run at once; AAIClient refuses one more. */
    public static void setMaxAudioRecognizeConcurrentNumber(int number) {
        maxAudioRecognizeConcurrentNumber = number;
    }

    /** The stand-in recognises the slices one at a time whatever this says. */
    public static void setMaxRecognizeSliceConcurrentNumber(int number) {
    }

    public static String getScheme() {
        return scheme;
    }

    public static int getMaxAudioRecognizeConcurrentNumber() {
        return maxAudioRecognizeConcurrentNumber;
    }
}
