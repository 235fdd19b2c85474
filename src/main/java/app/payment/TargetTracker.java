package app.payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds tracked requests, a list of pending ones and a paused flag.
 */
public final class TargetTracker {
  /** Tracked requests, held weakly. */
  public final Set<Request2> targets =
      Collections.newSetFromMap(new WeakHashMap<Request2, Boolean>());
  /**
   * Holds pending requests strongly until removed, unlike the weak set above.
   */
  public final List<Request2> pendingTargets = new ArrayList<Request2>();

  public boolean paused;
}
