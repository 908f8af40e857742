package com.o1soft.lib.base;

import android.util.Log;

/**
 * The debug logger: writes to android.util.Log at debug level.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logValue(String tag, long value) {
        Log.d(tag, String.valueOf(value));
    }
}
