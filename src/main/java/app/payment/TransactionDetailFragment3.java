/*
 * Shows a transaction's id, trader account name and dollar amount in three text views, with a
 * bottom bar whose click acts like the Back key.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Read-only detail screen. The transaction field must be set before the view is created, because
 * onCreateView reads it straight away; it is kept in the saved state, so a fragment the system
 * re-creates has it back from onCreate.
 */
public final class TransactionDetailFragment3 extends Fragment {
    /**
     * Handed in by the screen that creates this fragment; onCreateView reads it with no null
     * check.
     */
    TransactionRow transaction;
    private TextView accountNameView;
    private BottomButtonBar backButton;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // Delegates to the activity's back handling, so leaving this screen pops whatever the
            // back stack holds.
            getActivity().onBackPressed();
        }
    };
    private TextView idView;
    private TextView moneyView;

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the row under the same key that onSaveInstanceState writes; on a first
            // creation the value set by the caller is kept.
            this.transaction = (TransactionRow) savedInstanceState.getSerializable("TransactionRow");
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_detail_fragment3, container, false);
        // The back bar uses the save-button id from the layout.
        this.backButton = (BottomButtonBar) view.findViewById(R.id.button_save);
        this.accountNameView = (TextView) view.findViewById(R.id.account_name_view);
        this.idView = (TextView) view.findViewById(R.id.transaction_id_view);
        this.moneyView = (TextView) view.findViewById(R.id.money_view);
        // Values are copied into the views once, so later changes to the row show only after the
        // view is rebuilt.
        this.idView.setText(this.transaction.getId());
        this.accountNameView.setText(this.transaction.getTraderAccountName());
        this.moneyView.setText(this.transaction.getMoneyDollar());
        this.backButton.setOnClickListener(this.backClickListener);
        return view;
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("TransactionRow", this.transaction);
    }
}
