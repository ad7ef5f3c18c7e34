/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served): the sign-in result:
 * 1000 with {"token":...} from the login button, 1011 when the user backs out.
 */
package com.tencent.tendinsv.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
