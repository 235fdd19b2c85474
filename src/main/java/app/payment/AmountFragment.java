/*
 * Collects the payment amount with a MoneyInputView fed by a NumberKeyboardView, then hands the
 * amount on to the next step of the flow. The click listeners are built in the constructor and
 * attached in onCreateView. Next writes the amount into the shared TransactionRow and opens
 * TransactionEditFragment2 on the back stack. Cancel asks for confirmation first, then drops the
 * flow and shows TransferFragment. The transaction survives recreation through instance state
 * under the "TransactionRow" key.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class AmountFragment extends Fragment {
    TransactionRow transaction;
    MoneyInputView amountInput;
    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar nextButton;
    private View.OnClickListener nextListener;
    private BottomButtonBar cancelButton;
    private View.OnClickListener cancelListener;

    public AmountFragment() {
        AmountFragment fragment = this;
        // Created before any view exists, but it can only be clicked after onCreateView has set
        // amountInput, which it reads.
        this.nextListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // An amount of zero or less leaves the screen unchanged.
                if (fragment.amountInput.money > 0) {
                    if (fragment.transaction != null) {
                        // The edit screen receives this same TransactionRow object, so the money
                        // and the zero fee written here carry forward.
                        fragment.transaction.setMoney(fragment.amountInput.money);
                        fragment.transaction.setFee(0);
                    }

                    FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
                    TransactionEditFragment2 editFragment = new TransactionEditFragment2();
                    // If there is no transaction, the edit screen opens without one and the
                    // entered amount is not passed on.
                    if (fragment.transaction != null) {
                        editFragment.transaction = fragment.transaction;
                    }

                    fragmentTransaction.replace(R.id.fragment_container, editFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Kept on the back stack so Back returns to this amount screen.
                    fragmentTransaction.addToBackStack((String) null);
                    fragmentTransaction.commit();
                }
            }
        };

        // Handles both the cancel click and the dialog callback, so the dialog reports its result
        // to the same object that opened it.
        class CancelDialogListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
            private AmountFragment fragment;
            CancelDialogListener(AmountFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public final void onClick(View view) {
                MessageDialog dialog = new MessageDialog(this.fragment.getActivity(), R.string.msg_give_up_transaction);
                // make sure the shared instance exists
                AppUtil.getInstance();
                dialog.confirmButton.setText("\u78ba\u5b9a");
                // Routes the dialog's confirm and cancel back to this object.
                dialog.listener = this;
                dialog.show();
            }

            /**
             * Dismissing the dialog keeps the current screen and transaction as they are.
             */
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onConfirm() {
                // Requests a pop for each back-stack entry so the flow's earlier screens are
                // dropped before TransferFragment replaces the container.
                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                    fragmentManager.popBackStack();
                }

                FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, new TransferFragment());
                // Committed without addToBackStack, so this replacement cannot itself be undone
                // with Back.
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }

        }

        cancelListener = new CancelDialogListener(this);
    }

    @Override
    public final void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // The transaction is restored only on recreation; on a fresh start it is whatever the
        // caller assigned to the field.
        if (instanceState != null) {
            this.transaction = (TransactionRow) instanceState.getSerializable("TransactionRow");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle params) {
        View rootView = inflater.inflate(R.layout.fragment_amount, container, false);
        numberKeyboard = (NumberKeyboardView) rootView.findViewById(R.id.keyboard_layout);
        nextButton = (BottomButtonBar) rootView.findViewById(R.id.next_button);
        // Starts disabled and is enabled below only when a transaction already holds a positive
        // amount.
        nextButton.disable();
        nextButton.setOnClickListener(nextListener);
        amountInput = (MoneyInputView) rootView.findViewById(R.id.amount_input);
        amountInput.setNumberKeyboard(numberKeyboard);
        if (transaction != null) {
            amountInput.setMoney(transaction.getMoney());
        }

        // Assigned after setMoney, so the button state for a restored amount is set explicitly on
        // the next lines.
        amountInput.buttonStateListener = nextButton;
        if (transaction != null && transaction.getMoney() > 0) {
            nextButton.enable();
        }

        cancelButton = (BottomButtonBar) rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelListener);
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putSerializable("TransactionRow", this.transaction);
    }
}
