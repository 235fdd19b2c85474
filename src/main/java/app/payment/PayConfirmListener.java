/*
 * Turns the TransactionRow the fragment confirmed into a JSON request body and queues it. On the
 * pay path, ordered checks pick both the URL and the trader part: the QR code's first character,
 * then the shop id, then the stored partner response, then any taxi data. The paymode digit
 * decides which payment_method entries are sent. The accept path sends only positive amounts with
 * the transaction id. Both paths attach weak references to the pay button and a status-callback
 * context before queueing, and every path ends by dismissing the dialog.
 */
package app.payment;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.QueryPaymentSelectedBill;

/**
 * Confirm handler of PayConfirmDialog. It builds and queues the request from the values
 * confirmPayment set on fragment.transaction. The pay path chooses among several endpoints and
 * uses paymentResponseListener; the accept path uses transferResponseListener. Build errors are
 * reported and no request is sent, but the dialog is still dismissed.
 */
final class PayConfirmListener implements MessageDialog.ConfirmListener {
    /**
     * Both fields are set once in the constructor. Every value sent is read through the fragment
     * or its transaction.
     */
    private TransactionPayFragment fragment;
    private PayConfirmDialog dialog;

    PayConfirmListener(TransactionPayFragment fragment, PayConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * Cancel only closes the dialog. Nothing is sent, and transaction keeps the values
     * confirmPayment already set on it.
     */
    @Override
    public void onCancel2() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        // If neither type check passes, neither branch runs and only the dismiss at the end
        // happens.
        if (fragment.transaction.isPaymentToType()) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectTrader = new JSONObject();
            // Collects one entry per instrument and is sent as payment_method near the end.
            JSONObject paymentObject = new JSONObject();

            // The checks run in order and the first match wins. A QR code starting with "1" goes
            // to seller pay and one starting with "5" goes to order pay; after that come shop id,
            // then partner response, then any taxi data, and otherwise transaction create.
            // Example: QR code "5xyz" plus a shop id still uses order pay. The isEmpty test keeps
            // substring(0, 1) from failing on an empty code.
            String api_url = !fragment.transaction.getQrcodeOtp().isEmpty() && fragment.transaction.getQrcodeOtp().substring(0, 1).equals("1") ?
                    AppUtil.getApiUrl("/api/payqrcode/seller/pay") :
                    !fragment.transaction.getQrcodeOtp().isEmpty() && fragment.transaction.getQrcodeOtp().substring(0, 1).equals("5") ?
                            AppUtil.getApiUrl("/api/payqrcode/enterprise/product/order/pay") :
                            !fragment.transaction.getShopId().isEmpty() ?
                                    AppUtil.getApiUrl("/api/enterprise/rushbit/transaction/pay") :
                                    !fragment.transaction.getIntellaResponse().isEmpty() ?
                                            AppUtil.getApiUrl("/api/enterprise/intella/transaction/accept") :
                                            fragment.transaction.getGotaxikingData() != null || fragment.transaction.getTaiwanTaxiData() != null || fragment.transaction.getCrownTaxiInfo() != null ?
                                                    AppUtil.getApiUrl("/api/enterprise/taxi/pay") :
                                                    AppUtil.getApiUrl("/api/transaction/create");
            AppUtil.initRequest();
            try {
                jsonObject.put("trans_mode", "pay");
                // Vehicle fields are sent only when non-empty.
                if (!fragment.transaction.getVehicleNo().isEmpty()) {
                    jsonObject.put("vehicle_no", fragment.transaction.getVehicleNo());
                }
                if (!fragment.transaction.getVehicleType().isEmpty()) {
                    jsonObject.put("vehicle_type", fragment.transaction.getVehicleType());
                }
                // Bills are sent only for a non-null, non-empty list, one entry per bill in list
                // order, each with bill_no, money and init_money.
                if (null != fragment.transaction.getSelectedBills() && fragment.transaction.getSelectedBills().size() > 0) {
                    JSONArray jsonArrayBills = new JSONArray();
                    for (QueryPaymentSelectedBill selectedBill : fragment.transaction.getSelectedBills()) {
                        JSONObject jsonSelectedBill = new JSONObject();
                        jsonSelectedBill.put("bill_no", selectedBill.getBillNo());
                        jsonSelectedBill.put("money", selectedBill.getPaymentMoney());
                        jsonSelectedBill.put("init_money", selectedBill.getInitMoney());
                        jsonArrayBills.put(jsonSelectedBill);
                    }
                    jsonObject.put("parking_fee_bill_list", jsonArrayBills);
                }
                // The trader comes from the first non-empty of account, id, QR code, shop id,
                // partner response or taxi data. This order differs from the URL choice. Example:
                // a trader id together with a QR code starting with "1" sends "id" to the seller
                // pay URL.
                if (!fragment.transaction.getTraderAccount().isEmpty()) {
                    jsonObjectTrader.put("account", fragment.transaction.getTraderAccount());
                } else if (!fragment.transaction.getTraderId().isEmpty()) {
                    jsonObjectTrader.put("id", fragment.transaction.getTraderId());
                } else if (!fragment.transaction.getQrcodeOtp().isEmpty()) {
                    // The QR code goes at the top level, so the trader object stays empty, but it
                    // is still sent by the check after this chain.
                    jsonObject.put("qrcode_otp", fragment.transaction.getQrcodeOtp());
                } else if (!fragment.transaction.getShopId().isEmpty()) {
                    jsonObjectTrader.put("id", fragment.transaction.getShopId());
                    // Shop payments mark the trader with type "s" and also copy the shop fields to
                    // the top level.
                    jsonObjectTrader.put("type", "s");
                    jsonObject.put("rb_defined", fragment.transaction.getRbDefined());
                    jsonObject.put("rb_shop_id", fragment.transaction.getRbShopId());
                    jsonObject.put("receiver_qrcode_otp", fragment.transaction.getReceiverQrcodeOtp());
                    jsonObject.put("shop_id", fragment.transaction.getShopId());
                    jsonObject.put("shop_name", fragment.transaction.getShopName());
                } else if (!fragment.transaction.getIntellaResponse().isEmpty()) {
                    JSONObject jsonObjectIntella = new JSONObject();
                    // The receiver QR code is reused as the partner's qrcode_data.
                    jsonObjectIntella.put("qrcode_data", fragment.transaction.getReceiverQrcodeOtp());
                    jsonObject.put("intella", jsonObjectIntella);
                    // Timestamp.toString gives local time in the form yyyy-mm-dd
                    // hh:mm:ss.fffffffff.
                    jsonObject.put("timestamp", new Timestamp(System.currentTimeMillis()).toString());
                    // The stored response must be valid JSON text. Otherwise the constructor
                    // throws, the catch reports it, and no request is queued.
                    jsonObject.put("intella_response", new JSONObject(fragment.transaction.getIntellaResponse()));
                    jsonObject.put("shop_id", fragment.transaction.getPartnerId());
                    jsonObject.put("shop_name", fragment.transaction.getStoreName());
                    jsonObject.put("payment_account", fragment.transaction.getPaymentAccount());
                } else if (fragment.transaction.getGotaxikingData() != null) {
                    GoTaxiKingData dispatchData = fragment.transaction.getGotaxikingData();
                    jsonObject.put("callno", dispatchData.hint);
                    jsonObject.put("platform", "GoTaxiKingTaxiAppService");
                    jsonObject.put("fleet", dispatchData.detail);
                    String msg = "";
                    String hint = dispatchData.hint;
                    String code = dispatchData.code;
                    // Lines are appended only for non-empty values. With both values empty the
                    // message becomes "" and replaces any earlier message.
                    if (hint != null && !hint.equals("")) {
                        msg += "司機呼號：" + String.valueOf(hint);
                    }
                    if (code != null && !code.equals("")) {
                        msg += "\n車號：" + code;
                    }
                    fragment.transaction.setMessage(msg);
                } else if (fragment.transaction.getCrownTaxiInfo() != null) {
                    DataHolder merchantInfo = fragment.transaction.getCrownTaxiInfo();
                    jsonObject.put("platform", "CrownTaxiAppService");
                    jsonObject.put("merid", merchantInfo.value);
                    String msg = "司機代表號：" + merchantInfo.value;
                    fragment.transaction.setMessage(msg);
                } else if (fragment.transaction.getTaiwanTaxiData() != null){
                    TaiwanTaxiData teamData = fragment.transaction.getTaiwanTaxiData();
                    jsonObject.put("platform", "TaiwanTaxiAppService");
                    String msg = "";
                    String amount = teamData.amount;
                    if (amount != null && !amount.equals("")) {
                        msg += "隊員編號：" + String.valueOf(amount);
                    }
                    fragment.transaction.setMessage(msg);
                } else {
                    // With no identifying field the catch reports this exception, nothing is
                    // queued, and the dialog still closes.
                    throw new Exception("invalid trader");
                }

                // Partner payments omit "trader". Every other branch sends it, even when it is
                // empty.
                if (fragment.transaction.getIntellaResponse().isEmpty()) jsonObject.put("trader", jsonObjectTrader);

                // A points entry is sent for paymodes 1, 3 and 5, and only when points are
                // positive. confirmPayment stored getPointAmount as String.valueOf(pointsUsed), so
                // parseInt sees digits. Example: paymode "3" with "40" sends a pipoint subtotal of
                // 40 next to the balance entry.
                if ((fragment.transaction.getPaymode().equals("1") ||
                        fragment.transaction.getPaymode().equals("3") ||
                        fragment.transaction.getPaymode().equals("5"))
                        && Integer.parseInt(fragment.transaction.getPointAmount()) > 0) {
                    JSONObject pointObject = new JSONObject();
                    // The holder is created if absent before BalanceRow.getInstance() is read. The
                    // same guard comes before each BalanceRow read in this class.
                    if (BalanceRowHolder.instance == null) {
                        BalanceRowHolder.instance = new BalanceRowHolder();
                    }
                    // The point id comes from the balance row, not from transaction.
                    pointObject.put("id", BalanceRow.getInstance().getPointId());
                    pointObject.put("subtotal", Integer.parseInt(fragment.transaction.getPointAmount()));
                    paymentObject.put("pipoint", pointObject);
                }

                // A card entry is sent for paymodes 2, 1 and 8, a balance entry for 4 and 3, and
                // an other entry for 6 and 5. A non-positive amount is sent as a subtotal of 0.
                if (fragment.transaction.getPaymode().equals("2") ||
                        fragment.transaction.getPaymode().equals("1") ||
                        fragment.transaction.getPaymode().equals("8")) {
                    JSONObject creditObject = new JSONObject();
                    creditObject.put("id", fragment.transaction.getCardId());
                    if (fragment.transaction.getCardAmount() > 0)
                        creditObject.put("subtotal", fragment.transaction.getCardAmount());
                    else
                        creditObject.put("subtotal", 0);
                    if (fragment.transaction.getPaymode().equals("8"))
                        creditObject.put("bonus", "Y");
                    paymentObject.put("credit_card", creditObject);
                }
                else if (fragment.transaction.getPaymode().equals("4") ||
                        fragment.transaction.getPaymode().equals("3")) {
                    JSONObject balanceObject = new JSONObject();
                    if (BalanceRowHolder.instance == null) {
                        BalanceRowHolder.instance = new BalanceRowHolder();
                    }
                    BalanceRow balanceRow = BalanceRow.getInstance();
                    balanceObject.put("id", balanceRow.getId());
                    if (fragment.transaction.getBalanceAmount() > 0)
                        balanceObject.put("subtotal", fragment.transaction.getBalanceAmount());
                    else
                        balanceObject.put("subtotal", 0);
                    paymentObject.put("balance", balanceObject);
                }
                else if (fragment.transaction.getPaymode().equals("6") ||
                        fragment.transaction.getPaymode().equals("5")) {
                    JSONObject otherObject = new JSONObject();
                    // The id comes from the PaymentInstrumentRow that confirmPayment set for
                    // paymodes 5 and 6.
                    otherObject.put("id", fragment.transaction.getOtherPaymentId());
                    if (fragment.transaction.getOtherPaymentAmount() > 0)
                        otherObject.put("subtotal", fragment.transaction.getOtherPaymentAmount());
                    else
                        otherObject.put("subtotal", 0);
                    paymentObject.put("other", otherObject);
                }

                // Only the text after the first comma is sent. "A,B7" gives "B7" and "A,B,C" gives
                // "B,C"; with no comma, indexOf returns -1, so substring(0) keeps the whole id.
                if(!fragment.transaction.getBillId().isEmpty()) {
                    jsonObject.put("bill_type", "1");
                    jsonObject.put("bill_id", fragment.transaction.getBillId().substring(fragment.transaction.getBillId().indexOf(",")+1));
                }
                if(!fragment.transaction.getEc1WallProductID().isEmpty())  jsonObject.put("product_id", fragment.transaction.getEc1WallProductID());
                // A suffix from a fingerprint token is appended here. It is empty after typed
                // entry, because authenticatePayment clears it before either method.
                jsonObject.put("payment_code", fragment.transaction.getPaymentCode() + fragment.paymentCodeSuffix);
                jsonObject.put("payment_method", paymentObject);
                jsonObject.put("message", fragment.transaction.getMessage());
                jsonObject.put("note", fragment.transaction.getNote());
                jsonObject.put("money", fragment.transaction.getMoney());
                jsonObject.put("purpose", fragment.transaction.getPurpose());
                jsonObject.put("latitude", fragment.transaction.getLatitude());
                jsonObject.put("longitude", fragment.transaction.getLongtitude());
                // Sent as "c" on both paths. The fragment draws a new value each time its view is
                // created.
                jsonObject.put("c", fragment.clientClientCodePlaceholder);

                // Responses go to paymentResponseListener and failures to errorListener.
                ApiRequest2 apiRequest2 = new ApiRequest2(api_url, jsonObject, fragment.paymentResponseListener, fragment.errorListener);

                // The button is held weakly, so a pending request does not keep it alive. The
                // field is cleared to null when there is no button.
                BottomButtonBar button = fragment.payButton;
                if (button != null) {
                    apiRequest2.mViewRef = new WeakReference<>(button);
                } else {
                    apiRequest2.mViewRef = null;
                }

                // A context reference is attached only when the hosting context implements
                // StatusCallback.
                if (fragment.getContext() != null && fragment.getContext() instanceof StatusCallback) {
                    final StatusCallback callback = (StatusCallback) fragment.getContext();
                    apiRequest2.contextRef = new WeakReference<>(callback);
                }
                AppUtil.getInstance().addToRequestQueue(apiRequest2, false);

            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else if (fragment.transaction.isReceiveFromType()) {
            JSONObject jsonObject = new JSONObject();
            JSONObject paymentObject = new JSONObject();
            try {

                if (fragment.transaction.getBalanceAmount() > 0) {
                    JSONObject balanceObject = new JSONObject();
                    if (BalanceRowHolder.instance == null) {
                        BalanceRowHolder.instance = new BalanceRowHolder();
                    }
                    BalanceRow balanceRow = BalanceRow.getInstance();
                    balanceObject.put("id", balanceRow.getId());
                    balanceObject.put("subtotal", fragment.transaction.getBalanceAmount());
                    paymentObject.put("balance", balanceObject);
                }
                if (fragment.transaction.getCardAmount() > 0) {
                    JSONObject creditObject = new JSONObject();
                    creditObject.put("id", fragment.transaction.getCardId());
                    creditObject.put("subtotal", fragment.transaction.getCardAmount());
                    paymentObject.put("credit_card", creditObject);
                }

                // The transaction id tells the server which transaction is being accepted.
                jsonObject.put("txn_id", fragment.transaction.getId());
                jsonObject.put("payment_code", fragment.transaction.getPaymentCode());
                jsonObject.put("payment_method", paymentObject);
                jsonObject.put("latitude", fragment.transaction.getLatitude());
                jsonObject.put("longitude", fragment.transaction.getLongtitude());
                jsonObject.put("c", fragment.clientClientCodePlaceholder);

                // Results go to transferResponseListener, which handles a rejected code and other
                // results differently from the pay path.
                ApiRequest2 apiRequest2 = new ApiRequest2(AppUtil.getApiUrl("/api/transaction/accept"), jsonObject, fragment.transferResponseListener, fragment.errorListener);
                BottomButtonBar button = fragment.payButton;
                if (button != null) {
                    apiRequest2.mViewRef = new WeakReference<>(button);
                } else {
                    apiRequest2.mViewRef = null;
                }
                if (fragment.getContext() != null && fragment.getContext() instanceof StatusCallback) {
                    final StatusCallback callback = (StatusCallback) fragment.getContext();
                    apiRequest2.contextRef = new WeakReference<>(callback);
                }
                AppUtil.getInstance().addToRequestQueue(apiRequest2, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

        // Runs after both branches, including after a caught error, so the dialog closes without
        // waiting for the response.
        dialog.dismiss();
    }
}
