package com.lansano.otpublishers.headless.Internal.Log;

import android.util.Log;

/**
 * The SDK's logging, through android.util.Log.
 */
public final class OTLogger {
    private OTLogger() { }

    /** Logs at a android.util.Log priority (Log.DEBUG, Log.ERROR, ...). */
    public static void log(String tag, int priority, String message) {
        Log.println(priority, tag, message);
    }

    public static void d(String tag, String message) {
        log(tag, Log.DEBUG, message);
    }

    public static void error(String tag, String message) {
        log(tag, Log.ERROR, message);
    }
}
