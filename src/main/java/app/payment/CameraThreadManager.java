/*
 * Lazily starts a single background HandlerThread and binds a Handler to its looper, all under the
 * shared lock; openCount must already be above zero, and later calls keep the existing handler.
 */
package app.payment;

import android.os.Handler;
import android.os.HandlerThread;

public final class CameraThreadManager
{
  static CameraThreadManager instance;
  public Handler handler;
  public final Object lock = new Object();
  HandlerThread thread;
  public int openCount = 0;
  
  CameraThreadManager() {}
  
  public final void startThread()
  {
    synchronized (lock)
    {
      if (handler == null)
      {
        if (openCount <= 0) {
          throw new IllegalStateException("CameraThread is not open");
        }
        thread = new HandlerThread("CameraThread");
        thread.start();
        handler = new Handler(thread.getLooper());
      }
    }
  }
}
