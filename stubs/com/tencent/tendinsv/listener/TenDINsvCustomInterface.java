/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served): a click on a custom
 * view added to the auth page; view is that custom view itself.
 */
package com.tencent.tendinsv.listener;

import android.content.Context;
import android.view.View;

public interface TenDINsvCustomInterface {
    void onClick(Context context, View view);
}
