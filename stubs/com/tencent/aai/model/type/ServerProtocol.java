/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): how the client reaches the
 * recognition server.
 */
package com.tencent.aai.model.type;

public enum ServerProtocol {
    ServerProtocolWSS
}
