/*
 * Wraps a single client that the constructor obtains from the supplied API object, bound to the
 * main looper, and passes each call straight through to it. Every method checks that client for
 * null first and then does nothing, returns false or returns null. Connect and disconnect take the
 * same lock, so they cannot interleave. Both print any exception and swallow it rather than
 * throwing.
 */
package com.coloros.ocs.base.common.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.coloros.ocs.base.common.AuthResult;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Client implementation that forwards every call to the client created by the given API,
 * guarding connect and disconnect with a lock.
 */
public class k implements d {

    private static final String a = "k";

    /**
     * Only connect and disconnect take this lock; the listener, request and query calls reach the
     * client without it.
     */
    private Lock b = new ReentrantLock();

    private a_2 c;

    private a_2.e d;

    public k(Context context, a_2 api, a_2.c callback,
             com.coloros.ocs.base.internal.a_2 param) {
        com.coloros.ocs.base.a.a_2.d(a, "init color client impl");
        this.c = api;
        // The client is built once, here, on the main looper whatever thread runs the constructor;
        // nothing replaces it later.
        d = c.a().a(context, Looper.getMainLooper(), param, callback);
    }

    @Override
    public void a() {
        com.coloros.ocs.base.a.a_2.a(a, "connect()");
        b.lock();
        try {
            if (d != null) {
                d.a();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            b.unlock();
        }
    }

    @Override
    public void a(f callback, @Nullable Handler handler) {
        if (d != null) {
            d.a(callback, handler);
        }
    }

    @Override
    public <T> void a(g<T> request) {
        if (d != null) {
            d.a(request);
        }
    }

    @Override
    public void a(l listener) {
        if (d != null) {
            d.a(listener);
        }
    }

    @Override
    public void b() {
        b.lock();
        try {
            // Disconnect is skipped unless the client's c() returns true, so a call made while
            // that is false changes nothing.
            if (d != null && d.c()) {
                d.b();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            b.unlock();
        }
    }

    @Override
    public boolean c() {
        if (d != null) {
            return d.c();
        }
        // With no client, c() answers false and d() answers null instead of throwing.
        return false;
    }

    @Override
    public AuthResult d() {
        if (d != null) {
            return d.d();
        }
        return null;
    }
}
