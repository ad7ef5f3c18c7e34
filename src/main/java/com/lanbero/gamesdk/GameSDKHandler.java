package com.lanbero.gamesdk;

/**
 * 接收 SDK 发出的 JSON 消息
 */
public interface GameSDKHandler {
    void sendMsg(String json);
}
