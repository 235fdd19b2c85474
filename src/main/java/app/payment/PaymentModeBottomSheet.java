/*
 * Builds the sheet's content by hand as one vertical list of text rows, with no layout file.
 * onCreateView adds a title row, then a balance row when balanceRow is set, then one row per
 * enabled card from CreditCardRepository and one per instrument from PaymentInstrumentStore.
 * addRow styles each row and attaches its Choice. A Choice's click writes the working mode fields,
 * compares them with the original ones, closes the sheet and only then calls the listener. Every
 * public field must be set before the view is created, because the check marks are worked out from
 * them only at that point.
 */
package app.payment;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

/**
 * The payment code's sheet for choosing how to pay: the balance, one of the enabled credit cards,
 * or another payment instrument. The opener sets the current mode twice (the working fields and
 * the original ones); picking an entry tells listener the new mode, with whether it differs from
 * the original, and closes the sheet.
 */
public final class PaymentModeBottomSheet extends BottomSheetDialogFragment {

    public interface OnPaymentModeSelectedListener {
        void onPaymentModeSelected(Boolean changed, Boolean balanceMode, Boolean creditCardMode, Boolean otherMode,
                                   CreditCardRow cardRow, PaymentInstrumentRow instrumentRow);
    }

    /**
     * May stay null; a pick then still updates the working fields and closes the sheet.
     */
    public OnPaymentModeSelectedListener listener;
    public BalanceRow balanceRow;
    public CreditCardRow creditCardRow;
    public CreditCardRow originalCreditCardRow;
    public PaymentInstrumentRow paymentInstrumentRow;
    public PaymentInstrumentRow originalPaymentInstrumentRow;
    /**
     * These Booleans may be null. A null never shows a check mark, because
     * Boolean.TRUE.equals(null) is false. A null original always counts as changed in
     * Choice.onClick.
     */
    public Boolean balanceMode;
    public Boolean originalBalanceMode;
    public Boolean creditCardMode;
    public Boolean originalCreditCardMode;
    public Boolean otherMode;
    public Boolean originalOtherMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
        // A null Choice gives the caption style, no click handler and no check mark, so this row
        // acts only as a header.
        addRow(list, getString(R.string.payment_mode_title), false, null);
        if (balanceRow != null) {
            addRow(list, getString(R.string.payment_mode_balance, balanceRow.getDepositedAmountText()),
                    Boolean.TRUE.equals(balanceMode), new Choice(true, false, false, null, null));
        }
        // A card is checked only when card mode is on and its id equals the working card's id, so
        // a different object with the same id still shows as selected.
        for (CreditCardRow card : CreditCardRepository.getInstance().getEnabledCards()) {
            addRow(list, getString(R.string.payment_mode_card, card.getLast4Code()),
                    Boolean.TRUE.equals(creditCardMode) && creditCardRow != null && card.getId().equals(creditCardRow.getId()),
                    new Choice(false, true, false, card, null));
        }
        for (PaymentInstrumentRow instrument : PaymentInstrumentStore.getInstance().getAll()) {
            addRow(list, instrument.getProviderName(),
                    Boolean.TRUE.equals(otherMode) && paymentInstrumentRow != null && instrument.getId().equals(paymentInstrumentRow.getId()),
                    new Choice(false, false, true, null, instrument));
        }
        return list;
    }

    private void addRow(LinearLayout list, String text, boolean selected, Choice choice) {
        TextView row = new TextView(list.getContext());
        // The 16dp padding is converted to pixels for this screen; at density 2.0 that is 32px on
        // every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, choice == null ? 14 : 16);
        row.setTextColor(ContextCompat.getColor(list.getContext(), choice == null ? R.color.txt_caption : R.color.txt_content));
        // The check mark is appended to the text, with two spaces in front, rather than shown as a
        // separate view.
        row.setText(selected ? text + "  ✓" : text);
        if (choice != null) {
            row.setOnClickListener(choice);
        }
        list.addView(row);
    }

    /** One entry of the sheet and the mode it stands for. */
    final class Choice implements View.OnClickListener {
        private final boolean balance;
        private final boolean card;
        private final boolean other;
        private final CreditCardRow cardRow;
        private final PaymentInstrumentRow instrumentRow;

        Choice(boolean balance, boolean card, boolean other, CreditCardRow cardRow, PaymentInstrumentRow instrumentRow) {
            this.balance = balance;
            this.card = card;
            this.other = other;
            this.cardRow = cardRow;
            this.instrumentRow = instrumentRow;
        }

        @Override
        public void onClick(View v) {
            // The working fields are overwritten before the listener runs, so anything reading
            // this fragment afterwards sees the new mode.
            balanceMode = balance;
            creditCardMode = card;
            otherMode = other;
            creditCardRow = cardRow;
            paymentInstrumentRow = instrumentRow;
            // Modes are compared by value, but the rows are compared by reference: a row counts as
            // unchanged only when it is the same object as the original. For example, with
            // originalBalanceMode TRUE and the other originals FALSE and null, tapping the balance
            // row gives changed false; tapping any card gives true.
            boolean changed = !Boolean.valueOf(balance).equals(originalBalanceMode)
                    || !Boolean.valueOf(card).equals(originalCreditCardMode)
                    || !Boolean.valueOf(other).equals(originalOtherMode)
                    || cardRow != originalCreditCardRow
                    || instrumentRow != originalPaymentInstrumentRow;
            // The sheet closes before the listener is called, so a listener that opens another
            // screen does so with the sheet already gone.
            dismiss();
            if (listener != null) {
                listener.onPaymentModeSelected(changed, balance, card, other, cardRow, instrumentRow);
            }
        }
    }
}
