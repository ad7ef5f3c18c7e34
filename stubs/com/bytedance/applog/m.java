/*
 * Stand-in for ByteDance AppLog's start-up settings, under the name the tree calls (m): the app
 * id and the name given with it. The callers don't show what the four setters mean, so their
 * values are only kept.
 */
package com.bytedance.applog;

public class m {
    final String appId;
    final String name;
    int aInt;
    boolean aFlag;
    boolean bFlag;
    boolean dFlag;

    public m(String appId, String name) {
        this.appId = appId;
        this.name = name;
    }

    public void a(int value) {
        aInt = value;
    }

    public void a(boolean value) {
        aFlag = value;
    }

    public void b(boolean value) {
        bFlag = value;
    }

    public void d(boolean value) {
        dFlag = value;
    }
}
