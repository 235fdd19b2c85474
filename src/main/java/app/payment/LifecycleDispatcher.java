/*
 * Tracks a started flag and a one-way destroyed flag, and passes each lifecycle change to the
 * registered callbacks. onStart, onStop and onDestroy set the state first, then notify each
 * listener returned by ImageCacheCleaner.copyOf. addLifecycleListener immediately replays the
 * current state to a new listener.
 */
package app.payment;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

final class LifecycleDispatcher
  implements LifecycleHost
{
  private boolean destroyed;
  /**
   * Backed by a WeakHashMap, so each listener is held weakly and its entry can disappear once
   * nothing else references it.
   */
  private final Set<LifecycleCallbacks> listeners = Collections.newSetFromMap(new WeakHashMap());
  private boolean started;
  
  @Override
  public final void addLifecycleListener(LifecycleCallbacks paramLifecycleListener)
  {
    this.listeners.add(paramLifecycleListener);
    // Destroyed takes precedence over started, and a listener added before any start receives
    // onStop.
    if (this.destroyed)
    {
      paramLifecycleListener.onDestroy();
      return;
    }
    if (this.started)
    {
      paramLifecycleListener.onStart();
      return;
    }
    paramLifecycleListener.onStop();
  }
  
  final void onDestroy()
  {
    this.destroyed = true;
    Iterator localIterator = ImageCacheCleaner.copyOf(this.listeners).iterator();
    while (localIterator.hasNext())
    {
      ((LifecycleCallbacks)localIterator.next()).onDestroy();
    }
  }
  
  final void onStart()
  {
    this.started = true;
    Iterator localIterator = ImageCacheCleaner.copyOf(this.listeners).iterator();
    while (localIterator.hasNext())
    {
      ((LifecycleCallbacks)localIterator.next()).onStart();
    }
  }
  
  final void onStop()
  {
    this.started = false;
    Iterator localIterator = ImageCacheCleaner.copyOf(this.listeners).iterator();
    while (localIterator.hasNext())
    {
      ((LifecycleCallbacks)localIterator.next()).onStop();
    }
  }
}
