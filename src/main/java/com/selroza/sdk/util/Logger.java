package com.selroza.sdk.util;

import android.util.Log;

/**
 * Debug log of the SDK. Writes only when UConstants.isdebug is on (meta-data WANCMS_DEBUG = 1).
 */
public class Logger {
    private static final String TAG = "wancms";

    public static void msg(String msg) {
        if (UConstants.isdebug) {
            Log.d(TAG, msg == null ? "null" : msg);
        }
    }
}
