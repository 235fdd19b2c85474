/*
 * A Fragment with no view that relays its start, stop and destroy callbacks to a
 * LifecycleDispatcher. Under memory pressure it also trims or clears the image memory cache and
 * bitmap pool of its ImageRequestManager. On attach it looks up the fragment that FragmentUtil
 * returns for the activity's FragmentManager and registers as that fragment's child; on detach it
 * unregisters, so the parent's child set lists only attached fragments.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import java.util.HashSet;

/**
* A Fragment without a view that forwards lifecycle events and memory callbacks.
*/
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class RequestManagerFragment extends Fragment {
   final LifecycleDispatcher lifecycle;
   /**
    * Memory callbacks skip all work while this is null.
    */
   ImageRequestManager component;
   /**
    * 子 RequestManagerFragments
    */
   private final HashSet<RequestManagerFragment> childFragments = new HashSet<RequestManagerFragment>();
   /**
    * 父 RequestManagerFragment
    */
   private RequestManagerFragment parentFragment;
   /**
    * Holds a reference back to the enclosing fragment.
    */
   final ConnectionAwareListener requestManagerNode = new ParentNode();

   public RequestManagerFragment() {
       this(new LifecycleDispatcher());
   }

   @SuppressLint("ValidFragment")
   private RequestManagerFragment(LifecycleDispatcher lifecycle) {
       this.lifecycle = lifecycle;
   }

   @Override
   public final void onAttach(Activity activity) {
       super.onAttach(activity);
       parentFragment = FragmentUtil.getInstance().getRequestManagerFragment(getActivity().getFragmentManager());
       // When the lookup returns this same fragment, it is not added as its own child.
       if (parentFragment != this) {
           parentFragment.childFragments.add(this);
       }
   }

   @Override
   public final void onDetach() {
       super.onDetach();
       if (parentFragment != null) {
           parentFragment.childFragments.remove(this);
           // Clearing the reference makes a repeat onDetach a no-op and lets a later onAttach
           // register again.
           parentFragment = null;
       }
   }

   @Override
   public final void onStart() {
       super.onStart();
       lifecycle.onStart();
   }

   @Override
   public final void onStop() {
       super.onStop();
       lifecycle.onStop();
   }

   @Override
   public final void onDestroy() {
       super.onDestroy();
       lifecycle.onDestroy();
   }

    @Override
    public final void onTrimMemory(int level) {
       if (component != null) {
           final BitmapUtil bitmapUtil = component.bitmapUtil;
           // The cleaner runs first, then both caches are trimmed to the level the system passed
           // in. onLowMemory below clears them completely instead.
           ImageCacheCleaner.clean();
           bitmapUtil.memoryCache.trimMemory(level);
           bitmapUtil.bitmapPool.trimMemory(level);
       }
    }

    @Override
    public final void onLowMemory() {
        if (component != null) {
            BitmapUtil bitmapUtil = component.bitmapUtil;
            ImageCacheCleaner.clean();
            bitmapUtil.memoryCache.clearMemory();
            bitmapUtil.bitmapPool.clearMemory();
        }
    }

    final class ParentNode implements ConnectionAwareListener {
        private RequestManagerFragment fragment;

        private ParentNode() {
            fragment = RequestManagerFragment.this;
        }
    }
}
