package com.lanbero.gamesdk.common;

public class AdInteractionOption {
    public boolean isMute;
    public boolean isAutoPlay;
}
