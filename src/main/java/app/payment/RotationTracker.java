/*
 * Shared state for RotationTrackerListener: callback, window manager, orientation listener and
 * last known display rotation.
 */
package app.payment;

import android.view.OrientationEventListener;
import android.view.WindowManager;

public final class RotationTracker
{
    RotationCallback rotationCallback;
    WindowManager windowManager;
    OrientationEventListener orientationListener;
    int lastRotation;

}
