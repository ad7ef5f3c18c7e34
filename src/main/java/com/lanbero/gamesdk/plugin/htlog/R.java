package com.lanbero.gamesdk.plugin.htlog;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f0c001b;

        private string() {}
    }
}
