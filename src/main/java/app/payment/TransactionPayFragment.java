/*
 * The fields here hold the shared state of one payment. The pay button's click handler fills
 * pointsUsed, balanceUsed, cardUsed, otherUsed and paymode; authenticatePayment gets a code by
 * fingerprint or typed entry; confirmPayment copies those fields into transaction, which the
 * confirm dialog's listener reads. PaymentCodeListener and PayConfirmListener reach back into
 * these package-private fields, so the click handler must run before confirmPayment. The response
 * listeners save the returned transaction, refresh balances when points or balance were spent, and
 * broadcast an update before navigating. A card-update broadcast or a successful add-card result
 * rebuilds the instrument list with reloadCards set to false.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.BillRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TalkMemberRow;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

/**
 * Pay screen for one TransactionRow. It lists payment instruments, works out per-instrument
 * amounts and a paymode on pay click, authenticates, and hands the confirmed request to
 * PayConfirmListener. It then routes the server result to the detail page, an error page or a
 * return URL. PaymentMethodAdapter reports selection, add-card and points/bonus changes through the
 * listener methods below.
 */
public final class TransactionPayFragment extends Fragment implements PaymentMethodAdapter.PaymentActionListener {
    /**
     * onActivityResult matches this request code to recognise the add-card activity's result.
     */
    private static final int REQUEST_CODE_ADD_CARD = 135;

    /**
     * Read from the arguments in onCreate. confirmPayment and the response listeners change it,
     * and PayConfirmListener builds its request from it.
     */
    TransactionRow transaction;
    /**
     * The card attached to the payment. reloadPaymentMethods sets it from the repository, and
     * selecting a credit_card row replaces it.
     */
    CreditCardRow mCard;
    /**
     * The row currently chosen. Its tag is the group key, for example "credit_card", and that key
     * decides the amount split on pay click.
     */
    TaggedPosition selectedItem;
    BalanceRow balanceRow;
    BottomButtonBar payButton;
    /**
     * Boxed and possibly null. It is read with Boolean.TRUE.equals, so null counts as off.
     */
    Boolean usePoints;
    /**
     * Code for the payment combination: "1" points plus card, "2" card, "3" points plus balance,
     * "4" balance, "5" points plus other, "6" other, "8" bonus plus card.
     */
    String paymode = "1";
    /**
     * These per-instrument amounts are computed on pay click and copied into transaction by
     * confirmPayment.
     */
    int balanceUsed = 0;
    int cardUsed = 0;
    int otherUsed = 0;
    int pointsUsed = 0;
    /**
     * The amount due. The pay click sets it to the special price when the discount flag is "Y",
     * and otherwise to the regular money.
     */
    int money = 0;
    /**
     * True while the fingerprint dialog is showing. It is cleared on cancel, when fingerprint is
     * unavailable, and when a code is rejected.
     */
    boolean waitingForPayment = false;
    /**
     * Set by PaymentCodeListener.onTokenUsed and appended to the payment code in the pay request.
     * It is reset to empty before each authentication.
     */
    String paymentCodeSuffix = "";
    /**
     * Set when the server rejects the code, so the next authentication uses typed entry with an
     * error shown. It is cleared once that dialog is shown.
     */
    Boolean paymentCodeRequired = false;
    /**
     * A random 16-character value made on each view creation and sent as "c" in both request
     * bodies.
     */
    String clientClientCodePlaceholder;
    /**
     * Passed to findCard. It starts true and is set false after an add-card result, a card-update
     * broadcast, or the restricted-source branch of reloadPaymentMethods.
     */
    boolean reloadCards = true;
    private List<PaymentInstrumentRow> paymentInstruments;
    private List<PaymentGroup<String, Object>> paymentGroups;
    private PaymentMethodAdapter paymentAdapter;
    private RecyclerView recyclerView;
    /**
     * Holds the enabled cards once reloadPaymentMethods runs.
     */
    private CopyOnWriteArrayList<CreditCardRow> creditCards;
    /**
     * These availability flags are only ever set to true, never reset, so a later reload keeps an
     * earlier true.
     */
    private boolean hasCards = false;
    private boolean hasOtherPayments = false;
    private boolean hasBalance = false;
    private boolean hasBonusPoint = false;
    /**
     * Decides whether group 0 is the points row. It is set in onCreateView from the transaction
     * type.
     */
    private Boolean isP2p = false;
    /**
     * Points available, read from BalanceRow in onCreateView. It caps pointsUsed on pay click.
     */
    int pointsAmount = 0;
    /**
     * While true, onSelectionChanged skips the bonus group, and a card payment without points can
     * get paymode "8".
     */
    Boolean bonusEnabled = false;

    public TransactionPayFragment() {
    }

    /**
     * Stores the row in the arguments so onCreate can read it back. The no-argument constructor
     * lets the framework recreate the fragment from those arguments.
     */
    @SuppressLint("ValidFragment")
    public TransactionPayFragment(TransactionRow transaction) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TransactionRow", transaction);
        this.setArguments(bundle);
    }


    /**
     * Handles the pay response. A non-success envelope throws and ends in the catch. Inside the
     * decoded "response", a rejected code restarts authentication and success saves data and
     * navigates. Any other result shows a known-error dialog, or goes to a return URL or the error
     * page.
     */
    Response.Listener<JSONObject> paymentResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            try {
                // A missing status, err_message, err_code or err_type key makes getString throw
                // JSONException. The same catch handles it.
                if (! "success".equals(response.getString("status"))) {
                    throw new InvalidRequestException(response.getString("err_message"), response.getString("err_code"), response.getString("err_type"));
                }

                // The payload arrives as a JSON string, not a nested object, so it is parsed
                // again.
                final JSONObject obj  = new JSONObject(response.getString("response"));

                // A rejected code, or a failure whose code passes isCode821, re-enables the
                // button. It sets paymentCodeRequired, so authenticatePayment goes to typed entry
                // with the error shown.
                if("invalid_paymentcode".equals(obj.getString("result")) || ("failure".equals(obj.getString("result")) && obj.has("err_code") &&
                        ErrorCodeHelper.isCode821(obj.getString("err_code")))){
                    waitingForPayment = false;
                    payButton.enable();
                    paymentCodeRequired = true;
                    authenticatePayment();
                    return;
                }

                if ("success".equals(obj.getString("result"))) {
                    // Starts empty, so the barcode read below only finds data when the response
                    // carried "txn". Without it, getJSONObject("barcode") throws and the catch
                    // shows the error page.
                    JSONObject txnObject = new JSONObject();
                    if(obj.has("txn")) {
                        txnObject = obj.getJSONObject("txn");
                        transaction.setByJSONObject(txnObject);
                        try {
                            // The save failure is reported and rethrown, so the catch shows the
                            // error page instead of going on with an unsaved row.
                            TransactionDao.getInstance().save(transaction);
                        } catch (SQLException e) {
                            AppUtil.reportException(e);
                            throw e;
                        }
                    }

                    // Reads the cart after setByJSONObject, so the QR check uses the server's copy
                    // when "txn" was present.
                    if(transaction.getCart().has("qrcode_otp")) {
                        JSONObject jsonBarcode = txnObject.getJSONObject("barcode");

                        BillRow billRow = new BillRow(transaction.getId(), transaction.getCart().getString("qrcode_otp"), txnObject);
                        billRow.setBarcodeType(jsonBarcode.getString("bill_barcode_type"));
                        billRow.setBarcodeData(jsonBarcode.getString("bill_barcode_data"));
                        billRow.setBarcodeStatus(jsonBarcode.getString("bill_barcode_status"));

                        BillDao.getInstance().save(billRow);
                    }

                    // Balances are refreshed only if balance or points were spent. A null point
                    // amount is checked before parsing.
                    if(transaction.getBalanceAmount() > 0 || (transaction.getPointAmount() != null && Integer.parseInt(transaction.getPointAmount()) > 0)) {
                        BalanceHelper.enqueueBalanceUpdate(getActivity());
                    }

                    // Both keys must exist. The friend, the room, the members and the message are
                    // saved in that order, each built from the object saved before it.
                    if(obj.has("friend") && obj.has("talk_room")) {
                        JSONObject friendObject = obj.getJSONObject("friend");
                        FriendRow friend = new FriendRow(friendObject);
                        FriendDao.getInstance().save(friend);

                        JSONObject talkRoomObject = obj.getJSONObject("talk_room");
                        TalkRoomRow talkRoom = new TalkRoomRow(friend, talkRoomObject);
                        RoomStore.getInstance().saveTalkRoom(talkRoom);

                        JSONArray membersJSON = talkRoomObject.getJSONArray("members");
                        ArrayList<TalkMemberRow> members = new ArrayList<>();

                        for (int i = 0; i < membersJSON.length(); i++) {
                            JSONObject memberObject = membersJSON.getJSONObject(i);
                            members.add(new TalkMemberRow(talkRoom, memberObject));
                        }

                        TalkMemberRepo.getInstance().saveAll(members);

                        // The message id is the current local time as a 14-digit yyyyMMddHHmmss
                        // string.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        TalkMessageRow talkMessage = new TalkMessageRow();
                        talkMessage.setId(sdf.format(new Date()));
                        talkMessage.setSenderId(ProfileRow.getInstance().getId());
                        talkMessage.setRoomId(talkRoom.getId());
                        talkMessage.setContent("");
                        talkMessage.setReceiverId(transaction.getTraderId());
                        talkMessage.setTransactionId(transaction.getId());
                        talkMessage.setType("2");
                        talkMessage.setStatus("3");
                        talkMessage.setReadCount(0);
                        talkMessage.setReadUserIds("[]");
                        talkMessage.setCreatedAt(new Date());
                        talkMessage.setUpdatedAt(new Date());

                        TalkMessageRepo.getInstance().save(talkMessage);

                        TalkService.sendSendMessage(getActivity());
                    }

                    // Local listeners learn the transaction changed before this screen navigates
                    // away.
                    Intent intent = new Intent();
                    intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    // Order-pay QR codes, which start with "5", with this role name return to the
                    // store URL with a success result. The isEmpty test keeps substring safe.
                    if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5") && transaction.getRoleName() != null && transaction.getRoleName().equals("pchome_24h")) {
                        goToReturnStoreURL("sucess", "", "");
                        return;
                    }

                    // Any other non-empty return URL leaves the app through goToReturnOtherURL and
                    // skips the success page.
                    if (transaction.getReturnURL() != null && !transaction.getReturnURL().equals("")) {
                        goToReturnOtherURL();
                        return;
                    }

                    //link to detail page
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                    Fragment fragment = new PaySuccessFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TransactionRow_data", transaction);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragment_ltv_rg, fragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                    return;
                }

                // Reached only for results other than success or a rejected code. A missing
                // err_code throws, and the catch shows the error page.
                String errorCode = obj.getString("err_code");
                String errorMessage = "";
                // err_message is optional; if it can't be read it stays empty.
                if(obj.has("err_message")){
                    try{
                        errorMessage = obj.getString("err_message");
                    }catch (JSONException je){
                        je.printStackTrace();
                    }
                }

                // Known codes show a dialog and keep this screen, and no navigation follows.
                if (ErrorCodeHelper.isKnownErrorCode(errorCode)) {
                    new ConfirmDialog(getActivity(), ErrorCodeHelper.getInstance().withErrorMessage(obj).getErrorMessage(errorCode)).show();
                    return;
                }

                if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5") && transaction.getRoleName() != null && transaction.getRoleName().equals("pchome_24h")) {
                    // The store path gets "failure" with the code and message. When there is no
                    // return URL, goToReturnStoreURL passes them on to the error page.
                    goToReturnStoreURL("failure", obj.getString("err_code"), errorMessage);
                    return;
                }

                if (transaction.getReturnURL() != null && !transaction.getReturnURL().equals("")) {
                    goToReturnOtherURL();
                    return;
                }

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                PaymentErrorFragment paymentErrorFragment = new PaymentErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("error_code", obj.getString("err_code"));
                bundle.putString("error_message", errorMessage);
                paymentErrorFragment.setArguments(bundle);
                paymentErrorFragment.transactionRow = transaction;
                fragmentTransaction.replace(R.id.fragment_ltv_rg, paymentErrorFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            } catch (Exception e) {
                // Any exception, including a rejected envelope or a missing key, is reported, and
                // the error page opens without a code.
                AppUtil.reportException(e);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                PaymentErrorFragment paymentErrorFragment = new PaymentErrorFragment();
                paymentErrorFragment.transactionRow = transaction;
                fragmentTransaction.replace(R.id.fragment_ltv_rg, paymentErrorFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        }
    };

    /**
     * Handles the accept response. Unlike the pay path, a rejected code only shows a dialog and
     * does not restart authentication, and there are no return-URL or chat steps.
     */
    Response.Listener<JSONObject> transferResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            try {
                if (! "success".equals(response.getString("status"))) {
                    String errMessage = response.getString("err_message");
                    String errCode = response.getString("err_code");
                    String errType = response.getString("err_type");
                    throw new InvalidRequestException(errMessage, errCode, errType);
                }
                String responseString = response.getString("response");
                final JSONObject obj  = new JSONObject(responseString);

                if("invalid_paymentcode".equals(obj.getString("result"))){
                    waitingForPayment = false;
                    FragmentActivity activity = getActivity();
                    AppUtil.getInstance();
                    new ConfirmDialog(activity, "支付密碼錯誤，請重新操作").show();
                    return;
                }

                if ("success".equals(obj.getString("result"))) {
                    // "txn" is required on success. Without it getJSONObject throws and the catch
                    // shows the error page.
                    JSONObject txoObject = obj.getJSONObject("txn");
                    transaction.setByJSONObject(txoObject);
                    try {
                        TransactionDao.getInstance().save(transaction);
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        throw e;
                    }

                    if(transaction.getBalanceAmount() > 0 || (transaction.getPointAmount() != null && Integer.parseInt(transaction.getPointAmount()) > 0)) {
                        BalanceHelper.enqueueBalanceUpdate(getActivity());
                    }

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                    Fragment fragment = new PaySuccessFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TransactionRow_data", transaction);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragment_ltv_rg, fragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                    return;
                }

                // Any other result opens the error page with err_code only, without a message.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                PaymentErrorFragment paymentErrorFragment = new PaymentErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("error_code", obj.getString("err_code"));
                paymentErrorFragment.setArguments(bundle);
                paymentErrorFragment.transactionRow = transaction;
                fragmentTransaction.replace(R.id.fragment_ltv_rg, paymentErrorFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            } catch (Exception e) {
                AppUtil.reportException(e);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                PaymentErrorFragment paymentErrorFragment = new PaymentErrorFragment();
                paymentErrorFragment.transactionRow = transaction;
                fragmentTransaction.replace(R.id.fragment_ltv_rg, paymentErrorFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();

            }

        }
    };

    /**
     * Network and HTTP failures only show a generic dialog. No navigation happens, and
     * waitingForPayment is left as it was.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError e) {
            AppUtil.reportException(e);
            new ConfirmDialog(getActivity(), R.string.unknownApiError).show();
        }
    };

    /**
     * Opens the return URL and finishes the activity. When transaction names a browser package,
     * the URL goes to it through EXTRA_APPLICATION_ID, except that the package matched by equals
     * gets the URL as a web search query. Without a package, a plain ACTION_VIEW intent is sent.
     * Any failure, such as no activity handling the intent, shows the error page with code "1027".
     */
    void goToReturnOtherURL() {
        try {
            if(transaction.getBrowser() != null && transaction.getBrowser().length() != 0) {
                if(transaction.getBrowser().equals("com.google.android.googlequicksearchbox")) {
                    Intent sendIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                    sendIntent.putExtra(SearchManager.QUERY, transaction.getReturnURL());
                    getActivity().startActivity(sendIntent);
                    getActivity().finish();
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(transaction.getReturnURL()));
                i.putExtra(Browser.EXTRA_APPLICATION_ID, transaction.getBrowser());
                getActivity().startActivity(i);
                getActivity().finish();
                return;
            }

            Context activity = getActivity();
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse(transaction.getReturnURL()));
            activity.startActivity(intent2);
            getActivity().finish();
        } catch (Exception e) {
            AppUtil.e("goToReturnOtherURL Exception: " + e.toString());

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            PaymentErrorFragment paymentErrorFragment = new PaymentErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("error_code", "1027");
            paymentErrorFragment.setArguments(bundle);
            paymentErrorFragment.transactionRow = transaction;
            fragmentTransaction.replace(R.id.fragment_ltv_rg, paymentErrorFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    /**
     * With a return URL, it appends result and order_id and opens the URL the way
     * goToReturnOtherURL does. Example: base B, result "failure" and cart enterprise_bill_id 77
     * give B?result=failure&order_id=77. Without a return URL, the success string opens the
     * success page, "failure" opens the error page with the given code and message, and anything
     * else finishes the activity.
     */
    void goToReturnStoreURL(String callbackResult, String callbackErrorCode, String callbackErrorMessage) {
        if (transaction.getReturnURL() != null && !transaction.getReturnURL().equals("")) {
            try {
                JSONObject cart = transaction.getCart();
                // order_id is empty when the cart is null or has no enterprise_bill_id.
                String orderId = cart != null && cart.has("enterprise_bill_id") ? cart.getString("enterprise_bill_id") : "";
                String returnUrl = transaction.getReturnURL() + "?result=" + callbackResult + "&order_id=" + orderId;

                if(transaction.getBrowser() != null && transaction.getBrowser().length() != 0) {
                    if(transaction.getBrowser().equals("com.google.android.googlequicksearchbox")) {
                        Intent sendIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                        sendIntent.putExtra(SearchManager.QUERY, returnUrl);
                        getActivity().startActivity(sendIntent);
                        getActivity().finish();
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl));
                    i.putExtra(Browser.EXTRA_APPLICATION_ID, transaction.getBrowser());
                    getActivity().startActivity(i);
                    getActivity().finish();
                    return;
                }

                Context activity = getActivity();
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(returnUrl));
                activity.startActivity(intent2);
                getActivity().finish();
            } catch (Exception e) {
                AppUtil.e("goToReturnStoreURL Exception: " + e.toString());

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                PaymentErrorFragment paymentErrorFragment = new PaymentErrorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("error_code", "1027");
                paymentErrorFragment.setArguments(bundle);
                paymentErrorFragment.transactionRow = transaction;
                fragmentTransaction.replace(R.id.fragment_ltv_rg, paymentErrorFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
            // The return keeps the no-URL branches below from running after a redirect or its
            // error page.
            return;
        }

        // Matches the exact string that the callers in this class pass for success.
        if(callbackResult.equals("sucess")) {
            //link to detail page
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            Fragment fragment = new PaySuccessFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("TransactionRow_data", transaction);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_ltv_rg, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        } else if (callbackResult.equals("failure")) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            PaymentErrorFragment paymentErrorFragment = new PaymentErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("error_code", callbackErrorCode);
            bundle.putString("error_message", callbackErrorMessage);
            paymentErrorFragment.setArguments(bundle);
            paymentErrorFragment.transactionRow = transaction;
            fragmentTransaction.replace(R.id.fragment_ltv_rg, paymentErrorFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        } else {
            // "cancel" and any other result close the page
            getActivity().finish();
        }
    }

    /**
     * Fingerprint is used only when the stored flag is PREFS_FIDO_ENABLE and no code rejection is
     * pending; otherwise typed entry is shown. The suffix is cleared first on both routes, so an
     * old token suffix is never appended. If authenticate returns null or no activity is attached,
     * nothing is shown and waitingForPayment stays false.
     */
    void authenticatePayment() {
        String fidoPayment = AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_FIDO", "");

        if (!paymentCodeRequired && fidoPayment.equals("PREFS_FIDO_ENABLE")) {
            paymentCodeSuffix = "";
            FingerprintAuthHelper helper = new FingerprintAuthHelper(getActivity(), new PaymentCodeListener(TransactionPayFragment.this));
            DialogFragment dialog = helper.authenticate(false);

            if (dialog != null && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                waitingForPayment = true;
                dialog.show(getActivity().getSupportFragmentManager(), FingerprintDialog.TAG);
            }
            return;
        }
        paymentCodeSuffix = "";
        showPaymentCodeDialog();
    }

    /**
     * Copies the split computed on pay click into transaction, so the click handler must have run
     * first. PayConfirmListener reads these amounts only through transaction.
     */
    void confirmPayment(final String paymentCode) {
        transaction.setPaymentCode(paymentCode);
        transaction.setPaymode(paymode);
        // Stored as a string, so 40 becomes "40"; PayConfirmListener parses it back with
        // Integer.parseInt.
        transaction.setPointAmount(String.valueOf(pointsUsed));
        transaction.setBalanceAmount(balanceUsed);
        transaction.setCardAmount(cardUsed);
        transaction.setOtherPaymentAmount(otherUsed);

        // selectedItem.value is cast to PaymentInstrumentRow. Paymodes 5 and 6 come only from the
        // "other" tag, and that group holds PaymentInstrumentRow items.
        if (paymode.equals("6") || paymode.equals("5")) {
            transaction.setOtherPayment((PaymentInstrumentRow) selectedItem.value);
        }

        // mCard is attached whenever it is set, even for non-card paymodes.
        if (mCard != null) {
            transaction.setCard(mCard);
        }

        // Runs only after every amount and instrument above is set on transaction.
        transaction.calculateFee();

        final String currentLatitude = AppUtil.getInstance().new EncryptedPrefs().getString("latitude", "");
        final String currentLongtitude = AppUtil.getInstance().new EncryptedPrefs().getString("longitude", "");

        // Coordinates from prefs replace the row's only when both are non-null.
        if (currentLatitude != null && currentLongtitude != null) {
            transaction.setLatitude(currentLatitude);
            transaction.setLongtitude(currentLongtitude);
        }

        transaction.setStatus("0");

        // create confirm dialog
        final PayConfirmDialog dialog = new PayConfirmDialog(getActivity(), transaction);
        // The listener keeps the dialog so it can dismiss it whether or not the request was built.
        dialog.listener = new PayConfirmListener(TransactionPayFragment.this, dialog);
        dialog.show();
    }

    /**
     * Shows typed entry, with an error state when the previous code was rejected. It then clears
     * paymentCodeRequired, so the next attempt may use fingerprint again. An entered code goes
     * straight to confirmPayment.
     */
    void showPaymentCodeDialog() {
        PaymentCodeInputDialog paymentCodeDialog = new PaymentCodeInputDialog();
        if (paymentCodeRequired) {
            paymentCodeDialog.showError = true;
        }

        paymentCodeDialog.locked = true;
        paymentCodeDialog.listener = new PaymentCodeInputDialog.OnCodeEnteredListener() {
            @Override
            public void onCodeEntered(final String paymentCode) {
                confirmPayment(paymentCode);
            }
        };
        paymentCodeDialog.show(getFragmentManager(), "PaymentCodeDialog");

        paymentCodeRequired = false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding "TransactionRow", as the one-argument constructor stores them.
        transaction= (TransactionRow) getArguments().getSerializable("TransactionRow");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Resets the wait flag each time the view is created.
        waitingForPayment = false;

        View v = inflater.inflate(R.layout.transaction_detail_pay, container, false);

        payButton = (BottomButtonBar) v.findViewById(R.id.btnNext);

        clientClientCodePlaceholder = AccountCipher.randomString(16);

        // The holder is created if absent before BalanceRow.getInstance() is read.
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }

        balanceRow = BalanceRow.getInstance();
        pointsAmount = balanceRow.getPointsAmout();
        payButton.setOnClickListener(payClickListener);

        // With points disabled in prefs, the defaults become card only. money is still 0 here, so
        // cardUsed starts at 0 until the pay click computes it.
        if (AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_POINTS", "POINT_DISABLED").equals("POINT_DISABLED")) {
            pointsUsed = 0;
            cardUsed = money;
            paymode = "2";
        }

        // inflate views on container
        recyclerView =v.findViewById(R.id.recyclerViewSelect);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // reloadPaymentMethods below replaces this list with the enabled cards.
        creditCards = CreditCardRepository.getInstance().getNonDeletedCards();

        if (transaction.isP2pTrasnType()) {
            isP2p = true;
        }

        // The receiver registered here is unregistered in onDestroy.
        reloadPaymentMethods();
        IntentFilter filter = new IntentFilter("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(cardUpdateReceiver, filter);

        return v;
    }

    /**
     * Builds groups in a fixed order: "1" (points row, non-P2P only), "bonus_point", "balance",
     * "other", then "credit_card" (always present, possibly holding only "new_credit_card").
     * onSelectionChanged skips groups by index on this order. The first type in
     * PaymentOrderHelper.getPaymentTypes that matches a group is then preselected.
     */
    void reloadPaymentMethods() {
        // This source restricts cards: findCard is called with 2 and reloadCards forced false. The
        // card loop below also keeps only rows that pass the card's own check.
        if( transaction.isTaiPowerSource() ){
            reloadCards = false;
            mCard = CreditCardRepository.getInstance().findCard(2, reloadCards);
        }else{
            mCard = CreditCardRepository.getInstance().findCard(0, reloadCards);
        }
        creditCards = CreditCardRepository.getInstance().getEnabledCards();
        paymentInstruments = PaymentInstrumentStore.getInstance().getAll();

        if (creditCards.size() > 0) {
            hasCards = true;
        }

        // Other instruments are offered only outside P2P, the restricted source and parking-fee
        // transactions, and only when at least one exists.
        if (!transaction.isP2pTrasnType() && !transaction.isTaiPowerSource() && !transaction.isParkingFeeSource() && paymentInstruments.size() > 0) {
            hasOtherPayments = true;
        }

        if (transaction.getRoleName() != null && transaction.getRoleName().equals("pchome_24h")) {
            hasBonusPoint = true;
        }
        if (!transaction.isTaiPowerSource() && balanceRow.getDepositedAmount() > 0) {
            hasBalance = true;
        }

        paymentGroups = new ArrayList<>();
        // P2P leaves out the points group, which shifts every later group index down by one.
        // onSelectionChanged's skip rules depend on this.
        if (!isP2p) {
            final List<Object> payPointUsages = new ArrayList<>();
            payPointUsages.add(balanceRow);
            paymentGroups.add(new PaymentGroup<>("1", payPointUsages));
        } else {
            usePoints = false;
        }

        if (hasBonusPoint) {
            final List<Object> specialPayments = new ArrayList<>();
            specialPayments.add("esun_bonus_point");
            paymentGroups.add(new PaymentGroup<>("bonus_point", specialPayments));
        }

        if (hasBalance) {
            final List<Object> pchomePayments = new ArrayList<>();
            pchomePayments.add(balanceRow);
            paymentGroups.add(new PaymentGroup<>("balance", pchomePayments));
        }

        if (hasOtherPayments) {
            final List<Object> otherPayments = new ArrayList<>();

            for (PaymentInstrumentRow row : paymentInstruments) {
                otherPayments.add(row);
            }

            paymentGroups.add(new PaymentGroup<>("other", otherPayments));
        }

        final List<Object> incomePayments = new ArrayList<>();

        if (hasCards) {
            for (CreditCardRow row : creditCards) {
                if (transaction.isTaiPowerSource() && !row.isEsun()) {
                    continue;
                }
                incomePayments.add(row);
            }
        }

        // create NEW_CREDIT_CARD card
        if (CreditCardRepository.getInstance().getEnabledCards().size() < 6) {
            incomePayments.add("new_credit_card");
        }

        paymentGroups.add(new PaymentGroup<>("credit_card", incomePayments));

        // Each group whose key differs from the preference being tried has its rows marked unused,
        // and the bonus pref is reset to false.
        List<String> prefList = PaymentOrderHelper.getPaymentTypes();
        boolean selected = false;

        for (int i = 0; i < prefList.size() && !selected; i++) {
            for (int j = 0; j < paymentGroups.size(); j++) {
                if (paymentGroups.get(j).key.equals(prefList.get(i))) {
                    // credit card
                    if ("credit_card".equals(paymentGroups.get(j).key)) {
                        // With no cards, the credit_card group holds at most the add-card row. The
                        // break leaves selected false, so the next preference type is tried.
                        if (!hasCards) {
                            break;
                        }
                        final List<Object> payments = paymentGroups.get(j).items;
                        for (int k = 0; k < payments.size(); k++) {
                            final Object o = payments.get(k);
                            if (o instanceof CreditCardRow) {
                                final CreditCardRow row = (CreditCardRow) o;
                                // Only the card whose id equals mCard's id is marked used and
                                // selected.
                                if (row.getId().equals(mCard.getId())) {
                                    row.setUsed(true);
                                    selectedItem = new TaggedPosition(prefList.get(i), row, -1);
                                }
                            }
                        }
                    } else {
                        // other
                        final List<Object> payments = paymentGroups.get(j).items;
                        // For non-card groups every row is marked used, and selectedItem ends on
                        // the group's last row.
                        for (int k = 0; k < payments.size(); k++) {
                            final Object o = payments.get(k);
                            setItemUsed(o, true);
                            selectedItem = new TaggedPosition(prefList.get(i), o, -1);
                        }
                        AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", false);
                    }
                    selected = true;
                } else {
                    final List<Object> payments = paymentGroups.get(j).items;
                    for (int k = 0; k < payments.size(); k++) {
                        setItemUsed(payments.get(k), false);
                    }
                    AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", false);
                }
            }

            // After each preference pass, the bonus pref is true only when the selected value is a
            // card that passes its own check.
            if (selectedItem != null) {
                if (selectedItem.value instanceof CreditCardRow) {
                    if (((CreditCardRow) selectedItem.value).isEsun()) {
                        AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", true);
                    } else {
                        AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", false);
                    }
                } else {
                    AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", false);
                }
            }
        }

        // The adapter is created once. Later reloads only swap its data, so the RecyclerView keeps
        // the same adapter.
        if (paymentAdapter == null) {
            paymentAdapter = new PaymentMethodAdapter(
                    getContext(), paymentGroups, this,
                    selectedItem, usePoints, bonusEnabled,
                    pointsAmount, transaction
            );

            recyclerView.setAdapter(paymentAdapter);
        } else {
            paymentAdapter.setData(paymentGroups, selectedItem, usePoints, bonusEnabled, pointsAmount);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cardUpdateReceiver);
    }

    /**
     * Objects of any other type, such as the "new_credit_card" or bonus string, are ignored.
     */
    private static void setItemUsed(Object payment, boolean used) {
        if (payment instanceof CreditCardRow) {
            ((CreditCardRow) payment).setUsed(used);
        } else if (payment instanceof BalanceRow) {
            ((BalanceRow) payment).setBalanceUsed(used);
        } else if (payment instanceof PaymentInstrumentRow) {
            ((PaymentInstrumentRow) payment).setUsed(used);
        }
    }

    /**
     * Marks only the chosen row used inside the group the adapter reports and clears every other
     * group. It skips group 0 when that is the points row, and the bonus group while bonus is on.
     * Example: non-P2P with bonus on skips indexes 0 and 1, while P2P with bonus on skips index 0.
     */
    @Override
    public void onSelectionChanged(final TaggedPosition selectedItem) {
        this.selectedItem = selectedItem;
        Object oSel = this.selectedItem.value;
        int pos = this.selectedItem.position;
        // resolveRow maps the adapter position to a row whose position field is compared with
        // group indexes below.
        final ViewHolderInfo vhInfo = paymentAdapter.resolveRow(pos);

        for (int i = 0; i < paymentGroups.size(); i++) {
            if (!isP2p && i == 0) {
                // skip the points group
                continue;
            } else if (bonusEnabled && ((isP2p && i == 0) || (!isP2p && i == 1))){
                // skip the bonus point group while bonus is enabled
                continue;
            }

            if (i == vhInfo.position) {
                final List<Object> payments = paymentGroups.get(vhInfo.position).items;

                for (int j = 0; j < payments.size(); j++) {
                    Object payment = payments.get(j);

                    // Rows are matched against the selected value with equals.
                    if (payment.equals(oSel)) {
                        setItemUsed(payment, true);
                    } else {
                        setItemUsed(payment, false);
                    }
                }
            } else {
                final List<Object> payments = paymentGroups.get(i).items;
                for (int j = 0; j < payments.size(); j++) {
                    setItemUsed(payments.get(j), false);
                }
            }
        }

        if (oSel instanceof CreditCardRow ) {
            if (((CreditCardRow) oSel).isEsun()) {
                AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", true);
            } else {
                AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", false);
            }
        }else{
            AppUtil.getInstance().new NormalPrefs().putBoolean("PREFS_BONUS_POINTS", false);
        }

        // Only a credit_card selection replaces mCard, so choosing balance keeps the last card for
        // confirmPayment.
        if(this.selectedItem.tag.equals("credit_card")){
            mCard = (CreditCardRow)this.selectedItem.value;
        }

        paymentAdapter.setData(paymentGroups, this.selectedItem, usePoints, bonusEnabled, pointsAmount);
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_ADD_CARD.
     */
    @Override
    public void onAddCreditCardClicked() {
        Intent requestAddCreditCardIntent = new Intent(getActivity(), AddCreditCardActivity.class);
        startActivityForResult(requestAddCreditCardIntent, REQUEST_CODE_ADD_CARD);
        final FragmentActivity activity = getActivity();
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * usePoints ends as the opposite of checked, and PREFS_POINTS records that state as
     * POINT_ENABLE or POINT_DISABLED. onCreateView reads this pref to decide whether to start card
     * only.
     */
    @Override
    public void onPointsClicked(final boolean checked) {
        usePoints = checked;

        if (usePoints) {
            usePoints = false;

            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
            prefs.putString("PREFS_POINTS", "POINT_DISABLED");
            if (prefs.editor != null) {
                prefs.editor.apply();
            }

        } else {
            usePoints = true;

            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
            prefs.putString("PREFS_POINTS", "POINT_ENABLE");
            if (prefs.editor != null) {
                prefs.editor.apply();
            }
        }

        paymentAdapter.setData(paymentGroups, this.selectedItem, usePoints, bonusEnabled, pointsAmount);
    }

    /**
     * Sets the flag as given, without flipping it, writing prefs or refreshing the adapter.
     */
    @Override
    public void onPointsSwitched(final boolean selected) {
        usePoints = selected;
    }

    /**
     * bonusEnabled ends as the opposite of enabled, so enabled true leaves it false. The adapter
     * is refreshed, but the state is not saved to prefs.
     */
    @Override
    public void onBonusToggled(final boolean enabled) {
        bonusEnabled = enabled;

        if (bonusEnabled) {
            bonusEnabled = false;
        } else {
            bonusEnabled = true;
        }

        paymentAdapter.setData(paymentGroups, this.selectedItem, usePoints, bonusEnabled, pointsAmount);
    }


    /**
     * Only RESULT_OK from the add-card activity rebuilds the list; any other result leaves the
     * current selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_ADD_CARD:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        reloadCards = false;
                        reloadPaymentMethods();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the list with reloadCards false when the card-update action arrives.
     */
    private BroadcastReceiver cardUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD")) {
                reloadCards = false;
                reloadPaymentMethods();
            }
        }
    };

    /**
     * Needs a selection, which exists only once a group was matched or picked. A discount flag of
     * "Y" makes money the special price. Without a pay password, only PaymentVerifier's dialog is
     * shown and nothing is charged.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (selectedItem == null ) {
                Toast.makeText(getActivity(), "您必須新增一張信用卡，才可進行付款", Toast.LENGTH_SHORT).show();
                return;
            }

            if ("Y".equals(transaction.getIsDiscount())) {
                money = transaction.getSpecialPrice();
            } else {
                money = transaction.getMoney();
            }

            String paymentType = selectedItem.tag;

            // Amounts and paymode are computed only for users with a pay password.
            if (ProfileRow.getInstance().isHavePayPassward()) {
                if (Boolean.TRUE.equals(usePoints)) {
                    // Points cover as much of money as they can. With 100 points and money 250,
                    // pointsUsed is 100; with 300 points it is 250.
                    if (pointsAmount - money >= 0) {
                        pointsUsed = money;
                    } else {
                        pointsUsed = pointsAmount;
                    }
                } else {
                    pointsUsed = 0;
                }

                // Each branch zeroes the other two amounts and gives the chosen instrument money
                // minus points, floored at 0. Example: money 250 and points 100 leave 150.
                if ("balance".equals(paymentType)) {
                    cardUsed = 0;
                    otherUsed = 0;
                    balanceUsed = balanceRow.getDepositedAmount();
                    balanceUsed = money - pointsUsed;

                    if (balanceUsed <= 0) {
                        balanceUsed = 0;
                    }
                } else if ("credit_card".equals(paymentType)) {
                    balanceUsed = 0;
                    otherUsed = 0;
                    cardUsed = money - pointsUsed;

                    if (cardUsed <= 0) {
                        cardUsed = 0;
                    }
                } else if ("other".equals(paymentType)) {
                    balanceUsed = 0;
                    cardUsed = 0;
                    otherUsed = money - pointsUsed;

                    if (otherUsed <= 0) {
                        otherUsed = 0;
                    }
                }

                // Points take priority over bonus, so with points on a card payment is "1" even
                // when bonus is on. "8" also needs a non-null mCard that passes its card check. A
                // tag outside these three, such as "bonus_point", keeps the previous paymode.
                if (Boolean.TRUE.equals(usePoints) && "credit_card".equals(paymentType)) {
                    paymode = "1"; //point+creditcard
                } else if (Boolean.TRUE.equals(usePoints) && "balance".equals(paymentType)) {
                    paymode = "3";//point+balance
                } else if (Boolean.TRUE.equals(usePoints) && "other".equals(paymentType)) {
                    paymode = "5";//point+other
                } else if (bonusEnabled && "credit_card".equals(paymentType) && mCard != null && mCard.isEsun()) {
                    paymode = "8"; //bonus+esun
                } else if ("credit_card".equals(paymentType)) {
                    paymode = "2";//creditcard
                } else if ("balance".equals(paymentType)) {
                    paymode = "4";//balance
                } else if ("other".equals(paymentType)) {
                    paymode = "6";//other
                }

                if (Boolean.TRUE.equals(usePoints) && "balance".equals(paymentType)) {

                    // Deposit plus points must cover money. With deposit 120, points 100 and money
                    // 250, 250 > 220, so payment stops.
                    if (money > (balanceRow.getDepositedAmount() + pointsUsed)) {
                        Toast.makeText(getActivity(), "餘額不足，請選擇其他付款方式", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    authenticatePayment();
                    return;
                }

                if ("balance".equals(paymentType)) {
                    // Without points, the deposit alone must cover money.
                    if (money > balanceRow.getDepositedAmount()) {
                        Toast.makeText(getActivity(), "餘額不足，請選擇其他付款方式", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    authenticatePayment();
                    return;
                }

                // The notice depends only on bonusEnabled and the tag, not on the card check used
                // for paymode "8". Its confirm button calls authenticatePayment through
                // CardPayConfirmListener.
                if (bonusEnabled && "credit_card".equals(paymentType)) {
                    MessageDialog messageDialog = new MessageDialog(getActivity(), "如欲查詢本次紅利點數折抵金額，請於付款完成後查詢您的信用卡帳單。", "紅利點數折抵帳單金額");
                    messageDialog.confirmButton.setText("我知道了");
                    AppUtil.getInstance();
                    messageDialog.cancelButton.setText("取消");

                    messageDialog.listener = new CardPayConfirmListener(TransactionPayFragment.this);
                    messageDialog.show();
                    return;
                }

                authenticatePayment();
                return;
            }
            PaymentVerifier.showConfirmDialog(getActivity(), false);
        }
    };

}
