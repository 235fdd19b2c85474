package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * The detail page that TransactionPayFragment shows after a payment: the transaction handed over
 * as argument "TransactionRow_data", with its number, trader and amount, and a button back.
 */
public final class TransactionDetailFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TransactionRow transaction = (TransactionRow) getArguments().getSerializable("TransactionRow_data");
        View view = inflater.inflate(R.layout.fragment_transaction_detail_fragment3, container, false);
        ((TextView) view.findViewById(R.id.transaction_id_view)).setText(transaction.getId());
        ((TextView) view.findViewById(R.id.account_name_view)).setText(transaction.getTraderAccountName());
        ((TextView) view.findViewById(R.id.money_view)).setText(transaction.getMoneyDollar());
        view.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
