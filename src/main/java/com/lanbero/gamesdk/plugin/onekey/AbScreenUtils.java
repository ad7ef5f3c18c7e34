package com.lanbero.gamesdk.plugin.onekey;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the auth-page layout.
 */
public class AbScreenUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 is 27.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen width in dp when inDp, else in pixels. */
    public static int getScreenWidth(Context context, boolean inDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.75 is 392.7, giving 393 dp.
        return inDp ? (int) (metrics.widthPixels / metrics.density + 0.5f) : metrics.widthPixels;
    }
}
