/*
 * Fragment that only inflates the fragment_payment_placeholder layout and holds no state or logic
 * of its own.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.quavazo.android.pi.R;

public final class PlaceholderFragment extends Fragment {
    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_placeholder, container, false);
    }
}
