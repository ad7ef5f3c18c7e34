package com.lanbero.gamesdk.common.interf;

public interface BackPressedSink {
    void onCompleted(boolean completed);
}
