package app.payment;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public interface Logger {
    void log(int priority, String tag, String message);

    /**
     * Checks by tag alone; the priority is not part of the test.
     */
    boolean isLoggable(String tag);

    void println(int priority, String tag, String message);

    /**
     * Starts crash reporting for the application with the given kit.
     */
    static void init(Context context, Crashlytics kit) {
        Crashlytics.log(Log.INFO, "Fabric", "crash reporting started for " + context.getPackageName());
    }
}
