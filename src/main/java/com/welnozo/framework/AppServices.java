/*
 * Only logs, at info level under the AppServices tag, that a full-screen ad is about to cover the
 * game.
 */
package com.welnozo.framework;

import android.util.Log;

/**
 * The game's services around its ads.
 */
public class AppServices {
    private static final String TAG = "AppServices";

    public static void willShowInterstitial() {
        Log.i(TAG, "a full-screen ad is about to cover the game");
    }
}
