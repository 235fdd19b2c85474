/*
 * Keeps a working copy of the payment order in memory and redraws every row after each change.
 * onCreate copies the list passed in the intent into orders, wires the save button and draws the
 * rows. Tapping a row moves that entry to the front, then showOrders rebuilds all the rows. Saving
 * derives the type strings in the same order and hands PaymentOrderHelper both the rows and the
 * types. Leaving without saving stores nothing and leaves the default canceled result.
 */
package app.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.DefaultPaymentRow;

/**
 * The order in which payments try the payment types ("payment_mode_order_list" from
 * PaymentSettingsActivity): tapping a type moves it to the top; saving keeps the order in
 * PaymentOrderHelper and returns RESULT_OK.
 */
public class PaymentOrderListActivity extends BaseActivity {
    /**
     * This list is the only state; nothing is persisted until save is tapped.
     */
    private final ArrayList<DefaultPaymentRow> orders = new ArrayList<>();
    private LinearLayout rowsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_order_list);
        setToolbarTitle(R.string.payment_order_title);
        @SuppressWarnings("unchecked")
        List<DefaultPaymentRow> given = (List<DefaultPaymentRow>) getIntent().getSerializableExtra("payment_mode_order_list");
        // If the extra is missing, the screen shows no rows, and saving stores two empty lists.
        if (given != null) {
            orders.addAll(given);
        }
        rowsLayout = (LinearLayout) findViewById(R.id.payment_order_rows);
        findViewById(R.id.payment_order_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> types = new ArrayList<>();
                for (DefaultPaymentRow row : orders) {
                    types.add(row.getType());
                }
                PaymentOrderHelper.setDefaultPayments(orders);
                PaymentOrderHelper.setPaymentTypes(types);
                setResult(RESULT_OK);
                finish();
            }
        });
        showOrders();
    }

    private void showOrders() {
        rowsLayout.removeAllViews();
        for (int i = 0; i < orders.size(); i++) {
            // The captured index stays valid because every tap rebuilds all rows from the current
            // list.
            final int index = i;
            View row = getLayoutInflater().inflate(R.layout.row_text, rowsLayout, false);
            ((TextView) row.findViewById(R.id.title)).setText((i + 1) + ". " + label(orders.get(i).getType()));
            ((TextView) row.findViewById(R.id.action)).setText(i == 0 ? "" : getString(R.string.payment_order_first));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: [balance, credit_card, other] with index 2 tapped: removing gives
                    // [balance, credit_card], then inserting at 0 gives [other, balance,
                    // credit_card].
                    orders.add(0, orders.remove(index));
                    showOrders();
                }
            });
            rowsLayout.addView(row);
        }
    }

    /**
     * Known types get fixed display names; any other type string is shown as it is.
     */
    private static String label(String type) {
        switch (type) {
            case "credit_card":
                return "信用卡";
            case "balance":
                return "餘額";
            case "other":
                return "電信帳單付款";
            default:
                return type;
        }
    }
}
