package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the crash-reporting kit com.crashlytics.android.Crashlytics, which is not served.
 * Crash reporting is a service: here log lines go to android.util.Log, custom keys are kept in
 * memory and attached to each logged exception, which is written to the log as well.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<String, String>();

    public Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }

    public static void logException(Throwable throwable) {
        synchronized (keys) {
            Log.e(TAG, "non-fatal " + keys, throwable);
        }
    }
}
