/*
 * Writes each design event id to the info log under the GameAnalytics tag; nothing is sent
 * elsewhere.
 */
package com.welnozo.framework;

import android.util.Log;

/**
 * The game's analytics: design events go to the log.
 */
public class GameAnalyticsWrapper {
    private static final String TAG = "GameAnalytics";

    public static void LogDesignEvent(String eventId) {
        Log.i(TAG, "design event " + eventId);
    }
}
