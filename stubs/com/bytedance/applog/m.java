/*
 * Stand-in for ByteDance AppLog's start-up settings, under the name the tree calls (m): the app
 * id the events are sent with. The callers don't show what the name and the four setters mean,
 * and nothing here uses them.
 */
package com.bytedance.applog;

public class m {
    final String appId;

    public m(String appId, String name) {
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
