/*
 * Stand-in for the Tencent speech recognition SDK (com.tencent.aai): a fault the recognition
 * server reports (the stand-in has no server, so it never raises one).
 */
package com.tencent.aai.exception;

public class ServerException extends Exception {
}
