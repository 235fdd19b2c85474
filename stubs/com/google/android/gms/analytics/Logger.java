package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger (see GoogleAnalytics): holds the level the app sets.
 */
public final class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
