/*
 * Watches device orientation events and calls the tracker's callback only when the display
 * rotation itself changes. Each event reads the current rotation from the tracker's window manager
 * and compares it with lastRotation; on a difference it stores the new value first, then calls
 * onRotationChanged.
 */
package app.payment;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

final class RotationTrackerListener extends OrientationEventListener
{
    private RotationTracker tracker;

    RotationTrackerListener(RotationTracker tracker, Context context)
    {
        super(context, 3);
        this.tracker = tracker;
    }

    public final void onOrientationChanged(int orientation)
    {
        WindowManager windowManager = tracker.windowManager;
        RotationCallback rotationCallback = tracker.rotationCallback;
        // Events are ignored until both the window manager and the callback are set.
        if (tracker.windowManager != null && rotationCallback != null)
        {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            if (rotation != tracker.lastRotation)
            {
                tracker.lastRotation = rotation;
                rotationCallback.onRotationChanged();
            }
        }
    }
}
