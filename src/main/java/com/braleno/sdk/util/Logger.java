/*
 * Static pass-throughs to android.util.Log at info, debug and error level; the tag and message
 * reach the platform log unchanged.
 */
package com.braleno.sdk.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
