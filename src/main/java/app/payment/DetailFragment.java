/*
 * A fragment that only inflates the payment parking detail row layout and shows it as it is, with
 * no data bound to it.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.quavazo.android.pi.R;

public final class DetailFragment extends Fragment
{
    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is not added to the container here; the
        // fragment manager attaches it.
        View detailView = inflater.inflate(
            R.layout.row_payment_parking_detail, container, false);

        return detailView;
    }
}
