/*
 * A fragment with no state of its own; it inflates fragment_layout without attaching it and leaves
 * attachment to the fragment manager.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle params) {
        return inflater.inflate(R.layout.fragment_layout, container, false);
    }
}
