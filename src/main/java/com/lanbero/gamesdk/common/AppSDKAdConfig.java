package com.lanbero.gamesdk.common;

import java.util.List;

public class AppSDKAdConfig {
    public List<String> preloadRewardVideoSlotIDs;
    public List<String> preloadFullVideoSlotIDs;
    public String adAppId;
    public int adType;
    public int videoAdMaxWaitTime;
}
