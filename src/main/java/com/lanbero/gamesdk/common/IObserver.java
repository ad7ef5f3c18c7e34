package com.lanbero.gamesdk.common;

public interface IObserver<T> {
    void onNotify(T data);
}
