/*
 * Stand-in for ByteDance AppLog's start-up settings: the app id the events are sent with. The
 * callers don't show what the four setters mean, and nothing here uses them or the channel.
 */
package com.bytedance.applog;

public class InitConfig {
    final String appId;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
    }

    public void a(int value) {
    }

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void d(boolean value) {
    }
}
