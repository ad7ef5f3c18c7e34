package com.lanbero.gamesdk.common;

public interface RealNameAuthListener {
    boolean onWarning(int status, String msg);

    void onUserAuthed(String birthDay);
}
