package com.lanbero.gamesdk.common;

public class UserTrackData {
    public String uniqueId;
    public String method;
}
