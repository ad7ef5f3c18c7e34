package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.GameSDK;

public class Global {
    private static final Global instance = new Global();
    private GameSDK sdk;

    public static Global getInstance() {
        return instance;
    }

    public void setSdk(GameSDK sdk) {
        this.sdk = sdk;
    }

    public GameSDK sdk() {
        return sdk;
    }
}
