/*
 * Fragment that only inflates the popup_permission_splash layout without attaching it to the
 * container, and holds no state or listeners.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class BlankFragment extends Fragment {


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_permission_splash, container, false);
    }

}
