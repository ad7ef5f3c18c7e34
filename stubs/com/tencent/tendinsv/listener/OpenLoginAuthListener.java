/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served): whether the auth page
 * opened (1000 when it is shown).
 */
package com.tencent.tendinsv.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
