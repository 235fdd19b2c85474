package app.payment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards activity lifecycle events for the whole application to LifecycleListener subclasses.
 */
public final class LifecycleRegistrar {
    // only created on API level 14 and above
    public CallbackRegistry callbackRegistry;
    private final Application application;

    /**
     * Accepts any Context and casts its application context to Application. Below API 14, where
     * activity lifecycle callbacks do not exist, callbackRegistry stays null, so callers must
     * check it before use.
     */
    public LifecycleRegistrar(Context context) {
        application = (Application) context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            callbackRegistry = new CallbackRegistry(this.application);
        }
    }

    /**
     * registeredCallbacks keeps a reference to every wrapper registered here for as long as the
     * registry lives.
     */
    public static final class CallbackRegistry {
        public final Application application;
        public final Set<Application.ActivityLifecycleCallbacks> registeredCallbacks = new HashSet<Application.ActivityLifecycleCallbacks>();

        CallbackRegistry(Application application) {
            this.application = application;
        }

        /**
         * Wraps listener in a fresh callback that forwards each of the seven events unchanged.
         * Registering the same listener twice creates two callbacks, so every event is then
         * delivered twice. Returns false only when no Application is held, and nothing is
         * registered in that case.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public final boolean registerCallback(final LifecycleListener listener) {
            if (application == null) return false;
            Application.ActivityLifecycleCallbacks callback =
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle bundle) {
                            listener.onActivityCreated(activity, bundle);
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            listener.onActivityStarted(activity);
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            listener.onActivityResumed(activity);
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            listener.onActivityPaused(activity);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            listener.onActivityStopped(activity);
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                            listener.onActivitySaveInstanceState(activity, bundle);
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            listener.onActivityDestroyed(activity);
                        }
                    };
            application.registerActivityLifecycleCallbacks(callback);
            registeredCallbacks.add(callback);

            return true;
        }
    }

    /**
     * Every event has an empty default, so subclasses override only the events they need.
     */
    public abstract static class LifecycleListener {
        /*
         * Called when {@link android.app.Activity#onCreate(android.os.Bundle)}
         * is called with the given activity instance and bundle.
         *
         * @param activity The activity whose {@code onCreate} method was called.
         * @param bundle   The bundle instance passed to {@code onCreate}.
         */
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        /*
         * Called when {@link android.app.Activity#onStart()} is called with the
         * given {@code activity} instance.
         *
         * @param activity The activity whose {@code onStart} method was called.
         */
        public void onActivityStarted(Activity activity) {

        }

        /*
         * Called when {@link android.app.Activity#onResume()} is called with the
         * given {@code activity} instance.
         *
         * @param activity The activity whose {@code onResume} method was called.
         */
        public void onActivityResumed(Activity activity) {

        }

        /*
         * Called when {@link android.app.Activity#onPause()} is called with the
         * given {@code activity} instance.
         *
         * @param activity The activity whose {@code onPause} method was called.
         */
        public void onActivityPaused(Activity activity) {

        }

        /*
         * Called when {@link android.app.Activity#onStop()} is called with the
         * given {@code activity} instance.
         *
         * @param activity The activity whose {@code onStop} method was called.
         */
        public void onActivityStopped(Activity activity) {

        }

        /*
         * Called when {@link android.app.Activity#onSaveInstanceState(Bundle)}
         * is called with the given {@code activity} instance.
         *
         * @param activity The activity whose {@code onSaveInstanceState} method
         *                 was called.
         */
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        /*
         * Called when {@link android.app.Activity#onDestroy()} is called with the
         * given {@code activity} instance.
         *
         * @param activity The activity whose {@code onDestroy} method was called.
         */
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
