/*
 * Hosts one TransferFragment. onCreateView inflates a frame layout and swaps the content fragment
 * into it, and visibility hints and permission results are passed on to that fragment. The content
 * fragment is created once and reused each time this host's view is rebuilt.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ContentFragmentHost extends Fragment {
    public TransferFragment contentFragment;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container, no view is made and no fragment transaction runs.
        if (container != null) {
            int layoutId = R.layout.transaction_frame;
            View inflated = inflater.inflate(layoutId, container, false);

            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (contentFragment == null) {
                contentFragment = new TransferFragment();
            }

            Fragment newOrExisting = contentFragment;
            int containerViewId = R.id.frame;
            // replace removes whatever fragment already sits in the frame, so a rebuilt view does
            // not stack a second copy.
            transaction.replace(containerViewId, newOrExisting);

            transaction.commit();

            return inflated;
        }
        return null;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        TransferFragment contentFragment = this.contentFragment;

        if (contentFragment != null) {
            contentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TransferFragment contentFragment = this.contentFragment;

        // Relies on onCreateView having already run with a container, which is where
        // contentFragment is first created.
        contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
