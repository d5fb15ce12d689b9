package com.selroza.toolbox;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Log helper of the toolbox. Every line goes to logcat under one tag.
 */
public final class AiquSpeedDebug {
    private static final String TAG = "AiquToolbox";
    /**
     * Last time each throttled key was written, in elapsed-realtime ms.
     */
    private static final Map<String, Long> lastLogAt = new HashMap<String, Long>();

    private AiquSpeedDebug() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Writes the line only when the same key has not been written in the last intervalMs.
     */
    public static void dThrottled(String key, String message, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        synchronized (lastLogAt) {
            Long last = lastLogAt.get(key);
            if (last != null && now - last < intervalMs) {
                return;
            }
            lastLogAt.put(key, now);
        }
        Log.d(TAG, message);
    }
}
