/*
 * A result page whose single confirm button closes the hosting activity with a fade transition. It
 * keeps a transaction reference, but the shown code never reads it.
 */
package app.payment;

import tw.com.quavazo.android.pi.rows.TransactionRow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public final class ResultFragment extends Fragment {
	/** The transaction the page reports as paid, set by the payment screen that shows it. */
	TransactionRow transaction;

	@Override
	public final View onCreateView (LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate (R.layout.fragment_result,
				viewGroup, false);
		final ResultFragment resultFragment = this;
		((Button) view.findViewById (R.id.payment_result_confirm_button))
				.setOnClickListener (new View.OnClickListener() {
					@Override
					public final void onClick (View v) {
						// overridePendingTransition is called right after finish so the closing
						// uses the fade animations rather than the default one.
						resultFragment.getActivity().finish ();
						resultFragment.getActivity().overridePendingTransition (
				                R.anim.fade,
				                R.anim.fade_out
				        );
					}
				});
		return view;
	}
}
