/*
 * Shows a fixed placeholder layout. It inflates fragment_placeholder2 without attaching it,
 * because the fragment manager attaches the returned view itself.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PlaceholderFragment2 extends Fragment {
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.fragment_placeholder2, container, false);
	    }
}
