// Stand-in for the ad network SDK's Logger, which the app carries only in part; written from this app's callers.
// It writes to the Android log.
package com.lanrania.sdk.android;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
