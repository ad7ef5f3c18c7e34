/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): a fault on this device.
 */
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
