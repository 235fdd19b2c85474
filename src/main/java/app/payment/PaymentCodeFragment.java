/*
 * Final step of a payment: the user types a four-digit code on a custom keyboard and submits it.
 * Submitting fills in the rest of the TransactionRow and posts a JSON create request through the
 * app request queue. Replies go to responseListener. An invalid code keeps the user here. Any
 * other reply saves the returned transaction. A "success" result also stores the friend, talk
 * room, members and a transaction chat message, sends a local broadcast and opens the detail
 * screen. Other results and any exception open ResultFragment. Cancel confirms, then clears the
 * back stack and shows TransferFragment.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TalkMemberRow;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class PaymentCodeFragment extends Fragment {
    private Context mContext;

    /**
     * Set by the previous screen or restored from instance state. Both submit and the reply
     * handler change it in place, and it is handed on to the detail or result screen.
     */
    TransactionRow transaction;
    FormInputView paymentCodeInput;
    BottomButtonBar submitButton;

    private BalanceRow balance;
    private CreditCardRow creditCard;
    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar cancelButton;
    private View.OnClickListener cancelListener;
    private View.OnClickListener submitListener;
    private TextView agreementView;
    /**
     * Kept in fields so that the request built in submitListener can pass them to ApiRequest2.
     */
    Response.Listener<JSONObject> responseListener;
    Response.ErrorListener errorListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        mContext = null;
    }

    public PaymentCodeFragment() {
        // Shows a confirmation dialog before the payment is abandoned, and on confirm clears the
        // flow back to TransferFragment.
        final class ExitConfirmListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
            private PaymentCodeFragment fragment;

            ExitConfirmListener(PaymentCodeFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public final void onClick(View view) {
                MessageDialog dialog = new MessageDialog(this.fragment.getActivity(), R.string.msg_give_up_transaction);
                // make sure the shared instance exists
                AppUtil.getInstance();
                dialog.confirmButton.setText("\u78ba\u5b9a");
                // Routes the dialog's confirm and cancel back to this listener.
                dialog.listener = this;
                dialog.show();
            }

            @Override
            public final void onCancel() {
            }

            @Override
            public final void onConfirm() {
                FragmentManager fragmentManager = this.fragment.getActivity().getSupportFragmentManager();
                // Requests a pop for each back-stack entry before TransferFragment replaces the
                // container, without a new back-stack entry.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                FragmentTransaction fragmentTransaction = this.fragment.getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, new TransferFragment());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        }
        cancelListener = new ExitConfirmListener(this);

        // Final local so the anonymous listeners below can reach this fragment.
        final PaymentCodeFragment fragment = this;

        // Handles the create-transaction reply. Any exception thrown here ends in the catch below,
        // including a JSONException from a missing key, and shows ResultFragment with the
        // current transaction.
        responseListener = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                try {
                    // A status other than "success" raises InvalidRequestException from the err_*
                    // fields, so server-side errors follow the same reporting and ResultFragment
                    // path as parse errors.
                    if (!"success".equals(response.getString("status"))) {
                        String errorMessage = response.getString("err_message");
                        String errorCode = response.getString("err_code");
                        String errorType = response.getString("err_type");
                        throw new InvalidRequestException(errorMessage, errorCode, errorType);
                    }

                    // The payload under "response" is a JSON-encoded string, so it is parsed a
                    // second time into its own object.
                    String trxResult = response.getString("response");
                    JSONObject json = new JSONObject(trxResult);
                    // A wrong code clears the input and shows a dialog, leaving the user on this
                    // screen; nothing is saved and no navigation happens.
                    if ("invalid_paymentcode".equals(json.getString("result"))) {
                        fragment.paymentCodeInput.setText("");
                        FragmentActivity activity = fragment.getActivity();
                        AppUtil.getInstance();
                        new ConfirmDialog(activity, "\u652f\u4ed8\u5bc6\u78bc\u932f\u8aa4\uff0c\u8acb\u91cd\u65b0\u64cd\u4f5c").show();
                        return;
                    }

                    JSONObject trxJSON = json.getJSONObject("txn");
                    // The server's txn object is applied and saved before "result" is checked, so
                    // every outcome other than an invalid code is stored locally.
                    fragment.transaction.setByJSONObject(trxJSON);
                    try {
                        TransactionDao.getInstance().save(fragment.transaction);
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        // Rethrown after reporting, so the outer catch reports it a second time
                        // and shows ResultFragment.
                        throw e;
                    }

                    // On success the detail screen is committed only after all saves and the
                    // broadcast finish, so a failure in any of them goes to the catch and ends on
                    // ResultFragment instead.
                    if ("success".equals(json.getString("result"))) {
                        FragmentManager manager = fragment.getFragmentManager();
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        TransactionDetailFragment3 detailFragment = new TransactionDetailFragment3();
                        detailFragment.transaction = fragment.transaction;

                        // 儲存好友
                        JSONObject friendJSON = json.getJSONObject("friend");
                        FriendRow friend = new FriendRow(friendJSON);
                        FriendDao.getInstance().save(friend);

                        JSONObject roomJSON = json.getJSONObject("talk_room");
                        // The room is linked to the saved friend, and each member row below is
                        // linked to that room before all are saved together.
                        TalkRoomRow room = new TalkRoomRow(friend, roomJSON);
                        RoomStore.getInstance().saveTalkRoom(room);

                        JSONArray membersJSON = roomJSON.getJSONArray("members");
                        ArrayList<TalkMemberRow> members = new ArrayList<TalkMemberRow>();
                        for (int i = 0; i < membersJSON.length(); i++) {
                            JSONObject memberJSON = membersJSON.getJSONObject(i);
                            TalkMemberRow member = new TalkMemberRow(room, memberJSON);
                            members.add(member);
                        }
                        TalkMemberRepo.getInstance().saveAll(members);

                        // The message id is the local time formatted as a 14-digit year-to-second
                        // string.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        TalkMessageRow txnMessage = new TalkMessageRow();
                        txnMessage.setId(dateFormat.format(new Date()));
                        txnMessage.setSenderId(ProfileRow.getInstance().getId());
                        txnMessage.setRoomId(room.getId());
                        txnMessage.setContent("");
                        txnMessage.setReceiverId(fragment.transaction.getTraderId());
                        txnMessage.setTransactionId(fragment.transaction.getId());
                        txnMessage.setType("2");
                        txnMessage.setStatus("3");
                        txnMessage.setReadCount(0);
                        txnMessage.setReadUserIds("[]");
                        txnMessage.setCreatedAt(new Date());
                        txnMessage.setUpdatedAt(new Date());
                        TalkMessageRepo.getInstance().save(txnMessage);
                        TalkService.sendSendMessage(fragment.getActivity());

                        Intent intent = new Intent();
                        intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
                        // LocalBroadcastManager delivers this only within the app's own process,
                        // to receivers registered for this action.
                        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);

                        // No back-stack entry is added for the detail screen.
                        fragmentTransaction.replace(R.id.fragment_container, detailFragment);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();

                    } else {
                        // Any other result shows ResultFragment without clearing the back stack,
                        // unlike the exception path below.
                        FragmentManager manager = fragment.getFragmentManager();
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        ResultFragment resultFragment = new ResultFragment();
                        resultFragment.transaction = fragment.transaction;
                        fragmentTransaction.replace(R.id.fragment_container, resultFragment);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                    }

                } catch (Exception exception) {
                    AppUtil.reportException(exception);
                    // The reply can arrive after the fragment has detached. The exception is still
                    // reported, but navigation is skipped when there is no activity.
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    // Requests a pop for every back-stack entry so the result screen replaces the
                    // whole payment flow.
                    FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
                    for (int i = 0; i < manager.getBackStackEntryCount(); ++i) {
                        manager.popBackStack();
                    }
                    FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
                    ResultFragment resultFragment = new ResultFragment();
                    resultFragment.transaction = fragment.transaction;
                    fragmentTransaction.replace(R.id.fragment_container, resultFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }
            }
        };

        // Network or HTTP failure: reports it and shows a connection warning, leaving the screen
        // and transaction unchanged so the user can submit again.
        errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                AppUtil.reportException(volleyError);
                new ConfirmDialog(fragment.getActivity(), R.string.warning_connection).show();
            }
        };

        submitListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Editable editText = fragment.paymentCodeInput.editText.getText();
                // An invalid code makes the click do nothing. For example, "123" fails the length
                // check and "12a4" fails the pattern.
                String paymentCode = editText.toString();

                // the payment code must be exactly four digits
                if (paymentCode.length() == 4 && Pattern.compile("^[0-9]{4}$").matcher(paymentCode).matches()) {
                    fragment.transaction.setPaymentCode(fragment.paymentCodeInput.editText.getText().toString());
                    // The id is cleared before the request; the reply's txn object is later
                    // applied to this transaction with setByJSONObject.
                    fragment.transaction.setId("");
                    fragment.transaction.setType("2");
                    fragment.transaction.setPaymentCode(fragment.paymentCodeInput.editText.getText().toString());
                    fragment.transaction.setBalanceAmount(0);
                    fragment.transaction.setCardAmount(0);

                    AppUtil appUtil = AppUtil.getInstance();
                    AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs((byte) 0);
                    // Location comes from EncryptedPrefs under "LAT" and "LNG", falling back to
                    // the string "0.0" when a key is absent.
                    String latitude = encryptor.getString("LAT", "0.0");
                    String longitude = encryptor.getString("LNG", "0.0");
                    fragment.transaction.setLatitude(latitude);
                    fragment.transaction.setLongtitude(longitude);
                    fragment.transaction.setStatus("0");
                    fragment.transaction.setStatus("0");
                    PaymentCodeFragment fragment2 = fragment;
                    // Request body: trans_mode "request", trader.account, payment_code, a
                    // payment_method object, message, note, money, purpose, latitude and
                    // longitude.
                    JSONObject params = new JSONObject();
                    JSONObject jtrader = new JSONObject();
                    JSONObject jsrc = new JSONObject();

                    try {
                        params.put("trans_mode", "request");
                        jtrader.put("account", fragment2.transaction.getTraderAccount());
                        params.put("trader", jtrader);

                        // Each funding source is added to payment_method only when its amount is
                        // positive. The balance entry uses the profile id, and the card entry uses
                        // the card id.
                        if (fragment2.transaction.getBalanceAmount() > 0) {
                            JSONObject jcard = new JSONObject();
                            jcard.put("id", ProfileRow.getInstance().getId());
                            jcard.put("subtotal", fragment2.transaction.getBalanceAmount());
                            jsrc.put("balance", jcard);
                        }

                        if (fragment2.transaction.getCardAmount() > 0) {
                            JSONObject jcard = new JSONObject();
                            jcard.put("id", fragment2.transaction.getCardId());
                            jcard.put("subtotal", fragment2.transaction.getCardAmount());
                            jsrc.put("credit_card", jcard);
                        }

                        params.put("payment_code", fragment2.transaction.getPaymentCode());
                        params.put("payment_method", jsrc);
                        params.put("message", fragment2.transaction.getMessage());
                        params.put("note", fragment2.transaction.getNote());
                        params.put("money", fragment2.transaction.getMoney());
                        params.put("purpose", fragment2.transaction.getPurpose());
                        params.put("latitude", fragment2.transaction.getLatitude());
                        params.put("longitude", fragment2.transaction.getLongtitude());

                        // The reply is delivered to responseListener, and a failure to
                        // errorListener.
                        ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/transaction/create"),
                                params, fragment2.responseListener, fragment2.errorListener);

                        if (fragment2.submitButton != null) {
                            // Held through a WeakReference so the pending request does not keep
                            // the button alive after the view is gone.
                            request.mViewRef = new WeakReference<>(fragment2.submitButton);
                        } else {
                            request.mViewRef = null;
                        }

                        if (fragment2.getContext() != null) {
                            // contextRef is set only when the host is a BaseActivity2 and
                            // is otherwise left unset.
                            if (fragment2.getContext() instanceof BaseActivity2) {
                                // Also held weakly, and set only when the host context is a
                                // BaseActivity2.
                                request.contextRef = new WeakReference<>((BaseActivity2) fragment2.getContext());
                            }
                        }

                        AppUtil.getInstance().addToRequestQueue(request, false);
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    @Override
    public final void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // The transaction is restored only on recreation; otherwise the caller's assignment to the
        // field stands.
        if (instanceState != null) {
            this.transaction = (TransactionRow) instanceState.getSerializable("TransactionRow");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle params) {
        View rootLayout = inflater.inflate(R.layout.fragment_payment_code, container, false);
        numberKeyboard = (NumberKeyboardView) rootLayout.findViewById(R.id.keyboard_layout);
        paymentCodeInput = (FormInputView) rootLayout.findViewById(R.id.payment_code_input);
        cancelButton = (BottomButtonBar) rootLayout.findViewById(R.id.cancel_button);
        submitButton = (BottomButtonBar) rootLayout.findViewById(R.id.submit_button);

        // Makes sure BalanceRowHolder.instance exists before BalanceRow.getInstance() is called on
        // the next line.
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        balance = BalanceRow.getInstance();
        creditCard = CreditCardRepository.getInstance().getPrimaryCard();
        paymentCodeInput.setNumberKeyboard(numberKeyboard);
        FormInputView paymentCode = this.paymentCodeInput;
        // OR-ing the flag keeps the existing input type bits and turns off suggestions; the
        // password transformation shows typed digits as dots.
        paymentCode.editText.setInputType(paymentCode.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        paymentCode.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The input holds the submit button, which starts disabled on the next line.
        this.paymentCodeInput.nextButton = submitButton;
        this.submitButton.disable();
        this.submitButton.setOnClickListener(submitListener);
        this.cancelButton.enable();
        this.cancelButton.setOnClickListener(cancelListener);
        this.agreementView = (TextView) rootLayout.findViewById(R.id.agreement);
        agreementView.setOnClickListener(new PayClickListener(this.getActivity(), false));
        return rootLayout;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putSerializable("TransactionRow", this.transaction);
    }

}
