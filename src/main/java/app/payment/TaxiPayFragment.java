/*
 * Lets the user enter a taxi fare and then routes the payment onward. onCreateView wires the
 * amount input to the number keyboard and the two bottom buttons, and for non-P2P transactions it
 * caps the amount at 5000 with no fee. The pay listener copies the entered amount and fee into the
 * shared TransactionRow and then takes one of three paths. When getGotaxikingData is set, an order
 * is created on the server first and the pay screen opens only on success. When getCrownTaxiInfo
 * is set, the pay screen opens directly, and otherwise the edit screen opens. The cancel listener
 * asks for confirmation, clears the back stack and finishes the activity.
 */
package app.payment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

/**
 * Amount entry screen for a taxi payment. transaction must be set before the view is created,
 * because onCreateView reads it right away; it is kept in the saved state, so a fragment the system
 * re-creates has it back from onCreate.
 */
public final class TaxiPayFragment extends Fragment {
  /**
   * The system needs this empty constructor to re-create the fragment, so nothing is passed in
   * here and state comes back through onCreate.
   */
  public TaxiPayFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only a re-created fragment has a saved bundle; on first creation, transaction keeps whatever
    // the caller assigned before the fragment was added.
    if (savedInstanceState != null) {
      this.transaction = (TransactionRow) savedInstanceState.getSerializable("TransactionRow");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.new_fragment_pay_money_entry, container, false);
    keyboard = (NumberKeyboardView) view.findViewById(R.id.number_keyboard);
    cancelButton = (BottomButtonBar) view.findViewById(R.id.cancel_button);
    // Both listeners are field initializers, so they already exist when the view is built.
    cancelButton.setOnClickListener(cancelClickListener);
    payButton = (BottomButtonBar) view.findViewById(R.id.confirm_button);
    payButton.setOnClickListener(payClickListener);
    amountInput = (AmountInputView) view.findViewById(R.id.amount_input_view);
    amountInput.setNumberKeyboard(keyboard);
    // Preloads the amount already on the transaction, so coming back to this screen shows the
    // earlier entry.
    amountInput.setMoney(transaction.getMoney());
    amountInput.confirmButton = payButton;
    // Non-P2P payments get a fixed limit label and a 5000 cap, and a fixed fee of 0; the fee line
    // is marked hidden and its text replaced by spaces.
    if (!transaction.isP2pTrasnType()) {
      limitText = (TextView) view.findViewById(R.id.input_limit_text);
      limitText.setText("交易金額上限 $5,000");
      amountInput.setMaxMoney(5000);
      amountInput.setFixedFee(0);
      amountInput.feeHidden = true;
      amountInput.feeText.setText("        ");
    }

    // A new transaction with money 0 starts with pay disabled; amountInput was handed payButton
    // above as its confirmButton.
    if (transaction.getMoney() > 0) {
      payButton.enable();
    } else {
      payButton.disable();
    }
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same key that onCreate reads, so the transaction survives re-creation.
    outState.putSerializable("TransactionRow", this.transaction);
  }

  /**
   * Each listener keeps the fragment as its owner and reaches its fields through that reference.
   */
  private final View.OnClickListener cancelClickListener = new CancelClickListener(this);
  private final View.OnClickListener payClickListener = new PayClickListener(this);

  private NumberKeyboardView keyboard;
  private BottomButtonBar cancelButton;
  private BottomButtonBar payButton;
  TransactionRow transaction;
  private TextView limitText;
  AmountInputView amountInput;
  /**
   * Cleared by the confirm callbacks of the error and rescan dialogs.
   */
  boolean busy;
  /**
   * Holds the latest server error dialog, so a newer error can dismiss it before showing its own.
   */
  ConfirmDialog activeDialog;
  /**
   * Loading dialog for the server order request; it is replaced on each attempt and cleared by
   * both response callbacks.
   */
  ProgressDialog progressDialog;

  /**
   * onClick shows a prompt and registers this object as its listener, so onConfirm runs only after
   * the user agrees.
   */
  final class CancelClickListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
    CancelClickListener(TaxiPayFragment owner) {
      this.owner = owner;
    }

    @Override
    public void onClick(View v) {
      MessageDialog dialog = new MessageDialog(owner.getActivity(), R.string.dialog_cancel_transfer_message);
      AppUtil.getInstance();
      dialog.confirmButton.setText("確定");
      dialog.listener = this;
      dialog.show();
    }

    private final TaxiPayFragment owner;

    @Override
    public void onConfirm() {
      final FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
      // popBackStack is asynchronous, so the entry count does not change during the loop and one
      // pop is queued per entry; with 3 entries, 3 pops are queued.
      for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
        fragmentManager.popBackStack();
      }

      // Uses the fragment's own manager to swap in a TransferFragment with a slide animation, then
      // finishes the activity right after committing.
      FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
      transaction.setCustomAnimations(
          R.anim.slide_in_left, R.anim.slide_out_right);
      TransferFragment fragment = new TransferFragment();
      transaction.replace(R.id.fragment_holder, fragment);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commit();

      owner.getActivity().finish();
    }

    @Override
    public void onCancel2() {

    }
  }

  final class PayClickListener implements View.OnClickListener, ConfirmDialog.ConfirmDialogCallback {
    private TaxiPayFragment owner;

    PayClickListener(TaxiPayFragment owner) {
      this.owner = owner;
    }

    @Override
    public void onClick(View v) {
      // A zero amount does nothing at all and shows no message.
      if (owner.amountInput.money > 0) {
        // True only for a donation store with an amount under 50; for example, 30 triggers the
        // warning while 50 passes. In that case nothing is saved to the transaction.
        boolean amountOver = owner.transaction.isDonateStore() && owner.amountInput.money < 50;

        if (amountOver) {
          //捐款金額太小
          ConfirmDialog confirmDialog = new ConfirmDialog(owner.getActivity(), R.string.dialog_donate_lower_bound);
          confirmDialog.confirmListener = this;
          confirmDialog.show();
        } else {
          // Amount and fee are written into the shared transaction before any routing, so every
          // following screen sees them.
          owner.transaction.setMoney(owner.amountInput.money);
          // fixedFee wins when it is zero or more; non-P2P sets it to 0, so the stored fee is 0. A
          // negative fixedFee falls back to the computed fee.
          owner.transaction.setFee(owner.amountInput.fixedFee >= 0 ? owner.amountInput.fixedFee : owner.amountInput.fee);
          if (owner.transaction.getGotaxikingData() != null) {
            final GoTaxiKingData data = owner.transaction.getGotaxikingData();
            final int amount = owner.amountInput.money;

            // Final local so the anonymous callbacks below can reach the fragment.
            final TaxiPayFragment fragment = owner;

            try {
              // Any leftover loading dialog is dismissed first, so only one is on screen. It
              // cannot be cancelled by back or by an outside touch, so only a response callback
              // removes it.
              if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
              }
              fragment.progressDialog = null;
              fragment.progressDialog = ProgressDialog.show(fragment.getContext(), "讀取中", "請稍候");
              fragment.progressDialog.setCancelable(false);
              fragment.progressDialog.setCanceledOnTouchOutside(false);

              // Request body: the amount, data.hint as callno, data.detail as fleet, an empty
              // orderid and a fixed platform name.
              JSONObject json = new JSONObject();
              json.put("amount", amount);
              json.put("callno", data.hint);
              json.put("fleet", data.detail);
              json.put("orderid", "");
              json.put("platform", "GoTaxiKingTaxiAppService");

              ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/taxi/create"), json,
                  new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      // Each response path starts by removing the loading dialog.
                      try {
                        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                          fragment.progressDialog.dismiss();
                        }
                        fragment.progressDialog = null;

                        // The server result is a JSON string nested under response, so it is
                        // parsed a second time; a missing key throws and ends in the catch below,
                        // which only reports it.
                        JSONObject obj = new JSONObject(response.getString("response"));

                        // On success, the transaction gets data.detail as store and receiver name
                        // and trans type 4, carno is stored into data.code, and the bill_id is
                        // recorded. The pay screen then replaces this one and goes on the back
                        // stack, so back returns here.
                        if ("success".equals(obj.getString("result"))) {
                          TransactionRow transactionRow = fragment.transaction;
                          FragmentManager fragmentManager = fragment.getFragmentManager();
                          FragmentTransaction transaction = fragmentManager.beginTransaction();
                          transaction.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout);
                          TransactionPayFragment fragment2 = new TransactionPayFragment(transactionRow);
                          fragment.transaction.setStoreName(data.detail);
                          fragment.transaction.setReceiverNickname(data.detail);
                          fragment.transaction.setTransType("4");
                          data.code = obj.getString("carno");
                          fragment.transaction.setGotaxikingData(data);
                          fragment.transaction.setBillId(obj.getString("bill_id"));
                          transaction.replace(R.id.fragment_holder, fragment2, "NewPayPaymentModeFragment");
                          transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                          transaction.addToBackStack(null);
                          transaction.commit();
                        } else if (obj.has("err_code")) {
                          // The server error code is turned into a message through
                          // ErrorCodeHelper; the previous error dialog is closed first so dialogs
                          // do not pile up.
                          String errCode = obj.getString("err_code");
                          String message = ErrorCodeHelper.getInstance().withErrorMessage(obj).getErrorMessage(errCode);
                          if (fragment.activeDialog != null) {
                            if (fragment.activeDialog.dialog != null && fragment.activeDialog.dialog.isShowing()) {
                              fragment.activeDialog.dialog.dismiss();
                              fragment.activeDialog.dialog = null;
                            }
                            fragment.activeDialog = null;
                          }
                          ConfirmDialog errorDialog = new ConfirmDialog(fragment.getActivity(), message);
                          errorDialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {

                            @Override
                            public void onConfirm() {
                              fragment.busy = false;
                            }
                          };
                          fragment.activeDialog = errorDialog;
                          errorDialog.show();
                        } else {
                          // Neither success nor err_code: asks the user to check the scanned
                          // barcode and offers a rescan button.
                          final ConfirmDialog confirmDialog = new ConfirmDialog(fragment.getContext(), "請確認掃描的條碼是否正確");
                          AppUtil.getInstance();
                          confirmDialog.confirmButton.setText("重新掃描");
                          confirmDialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
                            @Override
                            public void onConfirm() {
                              if (confirmDialog.dialog != null && confirmDialog.dialog.isShowing()) {
                                confirmDialog.dialog.dismiss();
                                confirmDialog.dialog = null;
                              }
                              fragment.busy = false;
                            }
                          };
                          confirmDialog.show();
                        }
                      } catch (Exception e) {
                        AppUtil.reportException(e);
                      }
                    }
                  },
                  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                      if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                      }
                      fragment.progressDialog = null;

                      final ConfirmDialog confirmDialog = new ConfirmDialog(fragment.getContext(), R.string.error_io);
                      AppUtil.getInstance();
                      confirmDialog.confirmButton.setText("重新掃描");
                      confirmDialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public void onConfirm() {
                          if (confirmDialog.dialog != null && confirmDialog.dialog.isShowing()) {
                            confirmDialog.dialog.dismiss();
                            confirmDialog.dialog = null;
                          }
                          fragment.busy = false;
                        }
                      };
                      confirmDialog.show();
                      AppUtil.reportException(error);
                    }
                  }
              );
              AppUtil.getInstance().addToRequestQueue(apiRequest, false);
            } catch (Exception e) {
              AppUtil.reportException(e);
            }
          } else if (owner.transaction.getCrownTaxiInfo() != null) {
            TransactionRow transaction = owner.transaction;
            FragmentManager fragmentManager = owner.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout);
            TransactionPayFragment fragment = new TransactionPayFragment(transaction);
            fragmentTransaction.replace(R.id.fragment_holder, fragment, "NewPayPaymentModeFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
          } else {
            // All other transactions go to the edit screen, added without a tag.
            FragmentManager fragmentManager = owner.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout);
            TransactionEditFragment fragment = new TransactionEditFragment(owner.transaction);
            fragmentTransaction.replace(R.id.fragment_holder, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
          }
        }
      }
    }

    /**
     * Confirming the donation warning does nothing, so the user stays here to change the amount.
     */
    @Override
    public void onConfirm() {
    }
  }
}
