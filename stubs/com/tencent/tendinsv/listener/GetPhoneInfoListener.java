/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served): the answer to the
 * phone-number pre-fetch (1022 when the number is known).
 */
package com.tencent.tendinsv.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
