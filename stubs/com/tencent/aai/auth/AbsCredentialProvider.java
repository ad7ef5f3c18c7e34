/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): what signs a recognition.
 */
package com.tencent.aai.auth;

public interface AbsCredentialProvider {
    /** The sign of source, or null when none can be had. */
    String getAudioRecognizeSign(String source);
}
