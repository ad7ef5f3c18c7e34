package com.lanbero.gamesdk.plugin.ali;

public final class R {
    private R() {

    }
}
