package com.lanbero.gamesdk;

public interface IDeviceHandler {
    void tryWriteDevice();
}
