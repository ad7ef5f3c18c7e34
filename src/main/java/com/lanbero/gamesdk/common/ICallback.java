package com.lanbero.gamesdk.common;

public interface ICallback {
    void onCompleted(Object object, Command command);
}
