package app.payment;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Hooks that the crash-reporting code calls where something worth a log line happened (a shutdown
 * step, a settings load that found nothing, an image probe). Each writes which hook ran and where.
 */
final class CrashReporter {

    static void log() {
        write(Log.DEBUG);
    }

    static void notifyError() {
        write(Log.ERROR);
    }

    static void reportImageState() {
        write(Log.DEBUG);
    }

    private static void write(int priority) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String hook = stack.length > 1 ? stack[1].getMethodName() : "";
        String caller = stack.length > 2 ? stack[2].toString() : "";
        Crashlytics.log(priority, "CrashReporter", hook + " at " + caller);
    }
}
