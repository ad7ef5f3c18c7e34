package com.lanbero.gamesdk.common;

public interface ICommandProxy {
    void sendCommand(Command command);
}
