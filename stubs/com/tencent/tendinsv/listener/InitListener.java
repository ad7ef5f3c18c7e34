/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served): the answer to
 * OneKeyLoginManager.init (1022 when ready).
 */
package com.tencent.tendinsv.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
