/*
 * Shows a payment failure screen built from the fragment arguments error_code, error_message and
 * gov_source, plus the account name from transactionRow. Codes 1217 and 1218 get fixed texts, and
 * the service-desk phone line is added when the source is empty or "taipei". Other codes take
 * their title and message from the shared ErrorCodeHelper. Creating the view also starts a token
 * refresh, and the back button hands off to the host activity's back handling.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

/**
 * 結帳失敗_顯示錯誤訊息
 */
public final class PaymentErrorFragment extends Fragment {

    /**
     * Captures the fragment for use inside the anonymous click listener.
     */
    private final PaymentErrorFragment fragment = this;

    /**
     * Must be set before onCreateView runs, because the account name is read from it there; it is
     * kept in the saved state, so a fragment the system re-creates has it back from onCreate.
     */
    TransactionRow transactionRow;
    private TextView messageView;
    private TextView titleView;
    private TextView accountNameView;
    private BottomButtonBar backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.transactionRow = (TransactionRow) savedInstanceState.getSerializable("TransactionRow");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty defaults mean that missing arguments fall through to the generic branch with code
        // "" and an empty message.
        String errorCode = "";
        String errorMessage = "";
        String groupSource = "";

        // getArguments is null when none were set; getString with a default returns "" for a
        // missing key, so errorCode is never null below.
        if (!(getArguments() == null)) {
            errorCode = getArguments().getString("error_code", "");
            errorMessage = getArguments().getString("error_message", "");
            groupSource = getArguments().getString("gov_source", "");
        }

        View view = inflater.inflate(R.layout.fragment_payment_error, container, false);
        messageView = (TextView) view.findViewById(R.id.textView_message);
        titleView = (TextView) view.findViewById(R.id.textView_title);

        if (errorCode.equals("1217")) {
            // A missing gov_source counts as "taipei". For example, code "1217" with source ""
            // gets the long text with the phone number, and any other source gets the short text.
            if ("".equals(groupSource) || "taipei".equals(groupSource)) {
                messageView.setText("此單已繳款完成，請勿重複繳費。如有疑問請洽臺北市停管處服務台 (02)2726-9600");
            } else {
                messageView.setText("此單已繳款完成，請勿重複繳費。");
            }

        } else if (errorCode.equals("1218")) {
            if ("".equals(groupSource) || "taipei".equals(groupSource)) {
                messageView.setText("此繳費單可能因逾期無法繳款，或資料查詢異常，如有疑問請洽臺北市停管處服務台 (02)2726-9600");
            } else {
                messageView.setText("此繳費單可能因逾期無法繳款，或資料查詢異常。");
            }

        } else {
            // Only this generic branch sets the title; for 1217 and 1218 the title stays as the
            // layout defines it.
            titleView.setText(ErrorCodeHelper.getInstance().getBriefErrorMessage(errorCode));
            ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
            // errorMessage is set on the shared instance before getErrorMessage is called, and it
            // stays there afterwards.
            errorMessages.errorMessage = errorMessage;
            messageView.setText(errorMessages.getErrorMessage(errorCode));
        }

        accountNameView = (TextView) view.findViewById(R.id.tv_account_name);
        backButton = (BottomButtonBar) view.findViewById(R.id.btn_bottom);

        if (transactionRow != null) {
            accountNameView.setText(transactionRow.getTraderAccountName());
        }

        backButton.setOnClickListener(backClickListener);
        // Runs each time the view is created, including after the system re-creates the fragment.
        AccountService.startRefreshToken(getActivity());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null, in which case onCreate reads back null and the account name is
        // left unset.
        outState.putSerializable("TransactionRow", this.transactionRow);
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.getActivity().onBackPressed();
        }
    };

}
