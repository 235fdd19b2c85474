package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for com.crashlytics.android.answers.Answers, the analytics kit, which is not served.
 * Analytics is a service: each custom event is written to android.util.Log.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event: " + event);
    }
}
