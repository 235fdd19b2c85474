/*
 * Records the most recent activity that was created, started or resumed into the given Logger's
 * activityRef, so the logger can reach the current activity.
 */
package app.payment;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

final class ActivityTracker extends LifecycleRegistrar.LifecycleListener
{
    private Logger owner;

    ActivityTracker(Logger logger) {
        super();
        owner = logger;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle)
    {
        // A weak reference leaves the activity collectable once it is destroyed.
        owner.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        owner.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        owner.activityRef = new WeakReference<>(activity);
    }
}
