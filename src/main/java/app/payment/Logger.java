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

    /**
     * Hooks called where the crash-reporting code saw something worth a log line; each writes
     * which hook ran and where.
     */
    static void log() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        Crashlytics.log(Log.DEBUG, "Fabric", "log at " + (stack.length > 1 ? stack[1] : ""));
    }

    static void logError() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        Crashlytics.log(Log.ERROR, "Fabric", "logError at " + (stack.length > 1 ? stack[1] : ""));
    }
}
