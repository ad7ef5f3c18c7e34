package com.lanbero.gamesdk.common;

public class AppSDKTrackConfig {
    public String TTTrackID;
    public String TTAppName;
}
