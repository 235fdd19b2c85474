/*
 * Returns the ImageRequestManager that matches a context's lifecycle. On the main thread,
 * get(Context) unwraps the context. An activity, support or platform, reaches a view-less fragment
 * that is found by FRAGMENT_TAG or added on first use, and the manager is cached on it. Every
 * other case, including every call off the main thread, ends in one lazily built application-wide
 * manager. The pending maps cover the time between adding a fragment and its manager finding it,
 * so repeated lookups in that window reuse one fragment.
 */
package app.payment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the request manager of a context. An activity gets a view-less fragment that carries
 * its manager and forwards the activity's start, stop and destroy to it; other contexts share one
 * manager that is always started.
 */
public final class FragmentUtil {
    /**
     * Both fragment kinds are added and found under this one tag; the lookups below add at most
     * one per fragment manager.
     */
    static final String FRAGMENT_TAG = "app.payment.RequestManagerFragment";
    private static final FragmentUtil INSTANCE = new FragmentUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fragments added but not yet found by tag, because the commit has not run yet.
     */
    private final Map<android.app.FragmentManager, RequestManagerFragment> pendingFragments = new HashMap<>();
    private final Map<android.support.v4.app.FragmentManager, RequestManagerFragment2> pendingSupportFragments =
            new HashMap<>();
    /**
     * volatile so that the double-checked creation in getApplicationManager publishes a fully
     * built manager to other threads.
     */
    private volatile ImageRequestManager applicationManager;

    private FragmentUtil() {
    }

    public static FragmentUtil getInstance() {
        return INSTANCE;
    }

    public ImageRequestManager get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }
        // Off the main thread, or for the Application itself, no fragment is used, so the shared
        // application manager is returned.
        if (Looper.myLooper() == Looper.getMainLooper() && !(context instanceof Application)) {
            if (context instanceof FragmentActivity) {
                return get((FragmentActivity) context);
            } else if (context instanceof Activity) {
                return get((Activity) context);
            } else if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
                return get(((ContextWrapper) context).getBaseContext());
            }
        }
        return getApplicationManager(context);
    }

    private ImageRequestManager getApplicationManager(Context context) {
        if (applicationManager == null) {
            synchronized (this) {
                if (applicationManager == null) {
                    // The application never stops, so its manager is started at once.
                    applicationManager = new ImageRequestManager(context.getApplicationContext(), new LifecycleHost() {
                        @Override
                        public void addLifecycleListener(LifecycleCallbacks listener) {
                            // Calling onStart on registration means the manager counts as started
                            // from its first listener on, and this host never stops it.
                            listener.onStart();
                        }
                    });
                }
            }
        }
        return applicationManager;
    }

    private ImageRequestManager get(FragmentActivity activity) {
        if (activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
        RequestManagerFragment2 fragment = findRequestManagerFragment(activity.getSupportFragmentManager());
        // The manager is created once per fragment and kept on it, so later calls for the same
        // activity return the same manager while the fragment lives.
        if (fragment.fragmentCache == null) {
            fragment.fragmentCache = new ImageRequestManager(activity, fragment.requestManager);
        }
        return fragment.fragmentCache;
    }

    private ImageRequestManager get(Activity activity) {
        if (activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
        RequestManagerFragment fragment = getRequestManagerFragment(activity.getFragmentManager());
        if (fragment.component == null) {
            fragment.component = new ImageRequestManager(activity, fragment.lifecycle);
        }
        return fragment.component;
    }

    /**
     * The request-manager fragment of the screen, added on first use.
     */
    public RequestManagerFragment getRequestManagerFragment(final android.app.FragmentManager fm) {
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            // Between the commit and its execution findFragmentByTag still returns null; this map
            // keeps the new fragment so that a second call in that time does not add another.
            current = pendingFragments.get(fm);
            if (current == null) {
                current = new RequestManagerFragment();
                pendingFragments.put(fm, current);
                fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
                // Posted after the commit, so on the main looper it runs once the transaction has
                // executed, and from then on the tag lookup takes over.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingFragments.remove(fm);
                    }
                });
            }
        }
        return current;
    }

    /**
     * The support-library request-manager fragment of the screen, added on first use.
     */
    public RequestManagerFragment2 findRequestManagerFragment(final android.support.v4.app.FragmentManager fm) {
        RequestManagerFragment2 current = (RequestManagerFragment2) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = pendingSupportFragments.get(fm);
            if (current == null) {
                current = new RequestManagerFragment2();
                pendingSupportFragments.put(fm, current);
                fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingSupportFragments.remove(fm);
                    }
                });
            }
        }
        return current;
    }
}
