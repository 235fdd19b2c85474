/*
 * Shows a transaction's store name, store-type label and amount inside PaymentActivity3's content
 * container, with two buttons leading on. The row travels in the arguments Bundle and is read back
 * in onCreate. onAttach and onDetach keep the host Context, which both click handlers cast to
 * PaymentActivity3 to reach its FragmentManager. The points button opens a MessageDialog whose
 * confirm clears the back stack and replaces the content with TransferFragment. The payment mode
 * button pushes TransactionPayFragment and keeps this fragment on the back stack.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * 交易明細
 */
final public class TransactionDetailFragment extends Fragment {

    StoreResult storeResult = null;
    TransactionRow row;
    private MoneyInputView moneyInputView;
    private TextView storeNameText;
    private TextView storeTypeText;
    private TextView moneyText;
    private BottomButtonBar pointsButton;
    private BottomButtonBar paymentModeButton;
    private TextView msgText;
    Context mContext;

    /**
     * The framework recreates fragments through this empty constructor, and the row then comes
     * back from the saved arguments.
     */
    public TransactionDetailFragment() {

    }

    @SuppressLint("ValidFragment")
    public TransactionDetailFragment(TransactionRow row) {
        Bundle args = new Bundle();
        args.putSerializable("TransactionRow", row);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which reads row.
        row = (TransactionRow) getArguments().getSerializable("TransactionRow");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Set here and cleared in onDetach, so the click handlers see a Context only while the
            // fragment is attached.
            this.mContext = activity;
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_transaction_detail, container, false);

        moneyInputView = (MoneyInputView) v.findViewById(R.id.amountView);
        storeNameText = (TextView) v.findViewById(R.id.trader_name_text);
        msgText = (TextView) v.findViewById(R.id.msg_text);
        moneyText = (TextView) v.findViewById(R.id.money_text);
        pointsButton = v.findViewById(R.id.points_button);
        paymentModeButton = v.findViewById(R.id.payment_mode_btn);
        storeTypeText = v.findViewById(R.id.store_type);


        moneyInputView.setPureMoney(row.getMoney());

        storeNameText.setText(row.getStoreName());

        // Order matters: a non-empty order id or an enterprise product gives the store label
        // before trans type is checked; type "4" gets the payee label, any other type except "1"
        // gets the store label, and "1" keeps the layout's text.
        if (!row.getOrderId().isEmpty()) {
            storeTypeText.setText("商店");
        } else if (row.isPayqrcodeEnterpriseProduct()) {
            storeTypeText.setText("商店");
        } else if (row.getTransType().equals("4")){
            storeTypeText.setText("繳費對象");
        }else if (!row.getTransType().equals("1")){
            storeTypeText.setText(("商店"));
        }

        if (storeResult != null) {
            String temp = storeResult.msg.trim();
            if (temp != null && temp.length() > 0) {
                // Drops the last five characters of the trimmed message; a shorter one becomes "".
                temp = temp.substring(0, Math.max(0, temp.length() - 5));
                msgText.setText(temp);
            }
        }
        // 250 becomes "$250", with no thousands separator.
        moneyText.setText("$" + Integer.toString(row.getMoney()));

        // A local class so one object serves both as the button listener and as the dialog
        // callback.
        class PointsClickListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {

            private TransactionDetailFragment fragment;

            PointsClickListener(TransactionDetailFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onClick(View v) {

                MessageDialog dialog = new MessageDialog(this.fragment.getActivity(), R.style.UniversalDialogTheme);
                AppUtil.getInstance();
                dialog.confirmButton.setText("確定");
                dialog.listener = this;
                dialog.show();
            }

            @Override
            public void onConfirm() {
                PaymentActivity3 activity3 = (PaymentActivity3)fragment.mContext;
                FragmentManager fm = activity3.getSupportFragmentManager();
                //清堆疊
                for (int i = 0; i < fm.getBackStackEntryCount();i++)
                    fm.popBackStack();

                // popBackStack is asynchronous, so the entry count held steady in the loop above
                // and one pop was queued per entry; this replace is not added to the back stack.
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                ft.replace(R.id.flayout_content, new TransferFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }

            @Override
            public void onCancel2() { }
        }

        pointsButton.setOnClickListener(new PointsClickListener(this));
        paymentModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TransactionDetailFragment fragment = TransactionDetailFragment.this;
                PaymentActivity3 activity3 = (PaymentActivity3) fragment.mContext;
                FragmentManager fm = activity3.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.push_left_in_without_fade, R.anim.push_right_out_without_fade);

                // The tag lets this fragment be found later with findFragmentByTag.
                ft.replace(R.id.flayout_content, new TransactionPayFragment(fragment.row) , "NewPayPaymentModeFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Added to the back stack, so Back returns to this fragment, unlike the points
                // path.
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return v;
    }
}
