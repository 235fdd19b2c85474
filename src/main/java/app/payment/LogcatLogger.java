/*
 * Writes log lines to Android's logcat at a fixed INFO level. isLoggable passes only when the
 * platform enables the tag for DEBUG. log passes INFO and above, and lower priorities only when
 * the tag is enabled for them. println always writes.
 */
package app.payment;

import android.util.Log;

public final class LogcatLogger implements Logger {
   private int logLevel = Log.INFO;

   @Override
   public final boolean isLoggable(String tag) {
      return this.logLevel <= Log.DEBUG || Log.isLoggable(tag, Log.DEBUG);
   }

   @Override
   public final void log(int priority, String tag, String msg) {
      if (this.logLevel <= priority || Log.isLoggable(tag, priority)) {
         Log.println(priority, tag, msg);
      }

   }

   @Override
   public final void println(int priority, String tag, String msg) {
      Log.println(priority, tag, msg);
   }
}
