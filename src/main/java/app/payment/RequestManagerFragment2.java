/*
 * Fragment that forwards its start, stop and destroy callbacks to a LifecycleDispatcher and frees
 * bitmap caches on low memory. On attach it looks up the root RequestManagerFragment2 of its
 * activity's support fragment manager through FragmentUtil and, unless it is that root, joins the
 * root's childFragments set. On detach it leaves that set and drops the link, so the set holds
 * only attached fragments.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashSet;

public final class RequestManagerFragment2 extends Fragment {
    ImageRequestManager fragmentCache;
    private RequestManagerFragment2 rootFragment;
    final LifecycleDispatcher requestManager;
    final ConnectionAwareListener lifecycleListener;
    private final HashSet<RequestManagerFragment2> childFragments;

    /**
     * Lint's ValidFragment check is suppressed because this constructor is private and takes an
     * argument; the framework re-creates fragments through the public no-argument one below.
     */
    @SuppressLint("ValidFragment")
    private RequestManagerFragment2(LifecycleDispatcher lifecycle) {
        this.lifecycleListener= new FragmentLifecycleAdapter();
        this.childFragments= new HashSet<>();
        this.requestManager = lifecycle;
    }

    public RequestManagerFragment2() {
        this(new LifecycleDispatcher());
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.rootFragment = FragmentUtil.getInstance().findRequestManagerFragment(this.getActivity().getSupportFragmentManager());
        if (this.rootFragment != this) {
            this.rootFragment.childFragments.add(this);
        }
    }

    public final void onDetach() {
        super.onDetach();
        if (this.rootFragment != null) {
            this.rootFragment.childFragments.remove(this);
            this.rootFragment = null;
        }
    }

    public final void onStart() {
        super.onStart();
        this.requestManager.onStart();
    }

    public final void onStop() {
        super.onStop();
        this.requestManager.onStop();
    }

    public final void onDestroy() {
        super.onDestroy();
        this.requestManager.onDestroy();
    }

    public final void onLowMemory() {
        super.onLowMemory();
        if (fragmentCache != null) {
            BitmapUtil loaderContext = fragmentCache.bitmapUtil;
            // The assertion requires the main thread before either cache is cleared.
            MainThreadUtil.assertMainThread();
            loaderContext.memoryCache.clearMemory();
            loaderContext.bitmapPool.clearMemory();
        }

    }
    final class FragmentLifecycleAdapter implements ConnectionAwareListener {
        private RequestManagerFragment2 owner;

        private FragmentLifecycleAdapter() {
            owner = RequestManagerFragment2.this;
        }
    }
}
