/*
 * Turns an accepted confirmation into a network call. It reads every input from the
 * ParkingFeePaymentActivity it was built with: the transaction row, the source string, pinCode,
 * nonce, the loading view and the response listeners. Which constructor ran decides the role of an
 * instance, and onConfirm tests the binding listener first. For a pay-type transaction the URL and
 * the body are picked by two separate if-chains that test their conditions in different orders, so
 * a new case has to be placed in both. A receive-type transaction always posts to the accept
 * endpoint, and the replies are handled by the activity's listeners.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.QueryPaymentSelectedBill;
import tw.com.quavazo.android.pi.rows.TaiPowerBillRow;

/**
 * Runs when the confirm dialog is accepted: it picks the endpoint, builds the body for the
 * transaction type and source, queues the request, and always dismisses the dialog.
 *
 * Built for BindingResultListener, it returns the bound vehicle as upper-cased vehicle_no plus
 * vehicle_type, then closes the add screen.
 */
final class ConfirmListener implements BaseDialogCallback, MessageDialog3.OnConfirmListener {
    /**
     * Set only by the two-argument constructor; together with dialog it supplies every value the
     * payment path of onConfirm reads.
     */
    private ParkingFeePaymentActivity outer;
    private PayConfirmDialog dialog;
    /**
     * Set only by the one-argument constructor; when non-null, onConfirm takes the vehicle-binding
     * path and returns before touching outer or dialog, which are null for such an instance.
     */
    private BindingResultListener listener;

    ConfirmListener(ParkingFeePaymentActivity outer, PayConfirmDialog dialog) {
        this.outer = outer; this.dialog = dialog;
    }

    ConfirmListener(BindingResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConfirm() {
        // The binding path hands the vehicle back through setResult and finishes that activity;
        // the return skips dialog.dismiss, since this instance holds no dialog.
        if (listener != null) {
            Intent intent = new Intent();
            // toUpperCase() with no argument uses the default locale.
            intent.putExtra("vehicle_no", listener.activity.vehicleNo.toUpperCase());
            intent.putExtra("vehicle_type", listener.activity.vehicleType);
            listener.activity.setResult(Activity.RESULT_OK, intent);
            listener.activity.finish();
            return;
        }
        // Pay-type flow: first the URL is chosen, then the body is built from a second chain whose
        // order differs, e.g. an order id wins the body chain even for a parking-fee source.
        if (outer.transaction.isPaymentToType()) {
            JSONObject body = new JSONObject();
            JSONObject trader = new JSONObject();
            JSONObject paymentMethod = new JSONObject();
            String url = "";
            // A parking-fee source with both a vehicle number and a vehicle type selects pay-list;
            // otherwise a non-empty gov source selects pay. If neither holds, url keeps the empty
            // string it started with.
            if (outer.transaction.isParkingFeeSource()) { //-------- 新版停車費 --------
                if (!"".equals(outer.transaction.getVehicleNo()) && !"".equals(outer.transaction.getVehicleType())) {
                    url = AppUtil.getApiUrl("/api/enterprise/parkingfeetw/transaction/pay-list");
                } else if (!TextUtils.isEmpty(outer.transaction.getGovSource())) {
                    url = AppUtil.getApiUrl("/api/enterprise/parkingfeetw/transaction/pay"); // 已存在路邊停車費
                }
            } else if(!outer.transaction.getOrderId().isEmpty()) {
                // An order id outranks every later test, so a POS order goes to the secure URL
                // unless it is a parking-fee source.
                url = AppUtil.getSecureApiUrl("/api/mpos/user/mobile/createPOSTransaction");
            } else if("fubon_scan".equals(outer.source)) { //保險掃碼
                url = AppUtil.getApiUrl("/api/enterprise/insurance/transaction/pay");
            } else if ("fubon_bill_query".equals(outer.source)) { //保險查詢單號
                url = AppUtil.getApiUrl("/api/enterprise/fubon/insurance/pay");
            } else if (outer.transaction.isPlatform()) { //停車費
                url = AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/order/pay");
            } else if (outer.transaction.isTaiPowerSource()) {
                url = AppUtil.getApiUrl("/api/enterprise/taipower/electricity/pay");
            } else if (outer.transaction.isTaiWaterSource()) {
                url = AppUtil.getApiUrl("/api/enterprise/taiwater/pay");
            } else if (!outer.transaction.getQrcodeOtp().isEmpty() && outer.transaction.getQrcodeOtp().substring(0, 1).equals("1")) {
                url = AppUtil.getApiUrl("/api/payqrcode/seller/pay");
            } else if (!outer.transaction.getQrcodeOtp().isEmpty() && outer.transaction.getQrcodeOtp().substring(0, 1).equals("5")) {
                url = AppUtil.getApiUrl("/api/payqrcode/enterprise/product/order/pay");
            } else {
                url = AppUtil.getApiUrl("/api/transaction/create");
            } AppUtil.resetState();

            // Any exception from here on (JSON, number parsing or the invalid-trader throw) is
            // caught below and reported, and no request is queued; the dialog is still dismissed
            // at the end.
            try {
                // POS orders nest most fields under pay_info instead of the top level, and user_id
                // is filled from the transaction's getId().
                if(!outer.transaction.getOrderId().isEmpty()){
                    body.put("order_id", outer.transaction.getOrderId());
                    body.put("user_id", outer.transaction.getId()); //user

                    JSONObject payInfo = new JSONObject();
                    payInfo.put("bill_id", null);

                    // Charged amount: with a discount and a card restriction, the special price
                    // applies only to a matching card. Example: isDiscount Y, isTaishi Y and
                    // getCard().isTaishin() false sends getMoney(); isTaishi not Y sends
                    // getSpecialPrice() for any card.
                    if ("Y".equals(outer.transaction.getIsDiscount())) {
                        if("Y".equals(outer.transaction.getIsTaishi())){
                            //刷指定卡有優惠         刷其他卡沒優惠
                            if(outer.transaction.getCard().isTaishin()){
                                payInfo.put("money", outer.transaction.getSpecialPrice());
                            }else{
                                payInfo.put("money", outer.transaction.getMoney());
                            }
                        }else{
                            //沒有指定卡限制，刷任何卡都有優惠
                            payInfo.put("money", outer.transaction.getSpecialPrice());
                        }
                    } else {
                        payInfo.put("money", outer.transaction.getMoney());
                    }

                    // Points are listed only for modes 1, 3 and 5, and only when the point amount
                    // parses to more than zero; a non-numeric amount throws NumberFormatException
                    // into the catch. putPaymentMethod uses modes 1, 3 and 7 instead.
                    if ( ( outer.transaction.getPaymode().equals("1") ||
                            outer.transaction.getPaymode().equals("3") ||
                            outer.transaction.getPaymode().equals("5")
                    ) && Integer.parseInt(outer.transaction.getPointAmount()) > 0) {
                        JSONObject pointObj = new JSONObject();
                        // Sets BalanceRowHolder.instance before BalanceRow.getInstance() is read;
                        // every getInstance call in these files has this same guard in front.
                        if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();
                        pointObj.put("id", BalanceRow.getInstance().getPointId());
                        pointObj.put("subtotal", Integer.parseInt(outer.transaction.getPointAmount()));
                        paymentMethod.put("pipoint", pointObj);
                    }

                    // Each mode pair maps to one instrument key, and a subtotal of zero or below
                    // is sent as 0. Mode 7 adds no instrument here, so payment_method can hold
                    // only pipoint.
                    if (outer.transaction.getPaymode().equals("1") || outer.transaction.getPaymode().equals("2")) {
                        JSONObject cardObj = new JSONObject();
                        cardObj.put("id", outer.transaction.getCardId());
                        if (outer.transaction.getCardAmount() > 0) {
                            cardObj.put("subtotal", outer.transaction.getCardAmount());
                        } else {
                            cardObj.put("subtotal", 0);
                        }
                        paymentMethod.put("credit_card", cardObj);
                    } else if (outer.transaction.getPaymode().equals("3") || outer.transaction.getPaymode().equals("4")) {
                        JSONObject balanceObj = new JSONObject();
                        if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();
                        balanceObj.put("id", BalanceRow.getInstance().getId());

                        if (outer.transaction.getBalanceAmount() > 0) {
                            balanceObj.put("subtotal", outer.transaction.getBalanceAmount());
                        } else {
                            balanceObj.put("subtotal", 0);
                        }
                        paymentMethod.put("balance", balanceObj);
                    } else if (outer.transaction.getPaymode().equals("5") || outer.transaction.getPaymode().equals("6")) {
                        JSONObject otherObj = new JSONObject();
                        otherObj.put("id", outer.transaction.getOtherPaymentId());
                        if (outer.transaction.getOtherPaymentAmount() > 0) {
                            otherObj.put("subtotal", outer.transaction.getOtherPaymentAmount());
                        } else {
                            otherObj.put("subtotal", 0);
                        }
                        paymentMethod.put("other", otherObj);
                    }

                    // pinCode is the fingerprint token stored by PinDialogListener.onTokenUsed, or
                    // empty after a typed code, so the token is sent appended to the payment code.
                    payInfo.put("payment_code", outer.transaction.getPaymentCode()+outer.pinCode);
                    payInfo.put("payment_method", paymentMethod);
                    payInfo.put("message", outer.transaction.getMessage());
                    payInfo.put("purpose", outer.transaction.getPurpose());
                    // Location here comes from the LAT and LNG preference keys; the other branches
                    // send the latitude and longitude copied onto the transaction before the
                    // dialog opened.
                    AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                    payInfo.put("latitude", prefs.getString("LAT", ""));
                    payInfo.put("longitude", prefs.getString("LNG", ""));
                    payInfo.put("c", outer.nonce);
                    payInfo.put("trans_mode", "pay");
                    body.put("pay_info", payInfo);
                }else if("fubon_bill_query".equals(outer.source)) {
                    JSONObject fubonBillObj = new JSONObject();
                    fubonBillObj.put("amount", outer.transaction.getMoney());
                    fubonBillObj.put("token", outer.transaction.getFubon_bill_query_token());
                    body.put("fubon", fubonBillObj);

                    body.put("trans_mode", "pay");
                    trader.put("id", "UE00000000000016"); //固定值
                    trader.put("type", "e");
                    body.put("trader", trader);

                    body.put("bill_id", "");

                    if (outer.transaction.getCardAmount() > 0) {
                        JSONObject cardObj = new JSONObject();
                        cardObj.put("id", outer.transaction.getCardId());
                        cardObj.put("subtotal", outer.transaction.getCardAmount());
                        paymentMethod.put("credit_card", cardObj);
                    }

                    body.put("payment_code", outer.transaction.getPaymentCode());
                    body.put("payment_method", paymentMethod);
                    body.put("message", outer.transaction.getMessage());
                    body.put("money", outer.transaction.getMoney());
                    body.put("purpose", outer.transaction.getPurpose());
                    body.put("latitude", outer.transaction.getLatitude());
                    body.put("longitude", outer.transaction.getLongtitude());
                    body.put("vehicle_no", outer.transaction.getVehicleNo());
                    body.put("vehicle_type", outer.transaction.getVehicleType());
                    body.put("c", outer.nonce);
                }else if("fubon_scan".equals(outer.source)){
                    body.put("trans_mode", "pay");

                    trader.put("type", "e");
                    body.put("trader", trader);
                    body.put("barcode", outer.transaction.getBarcode());
                    body.put("channel_id", outer.transaction.getChannelId());
                    body.put("bill_id", "");

                    if (outer.transaction.getCardAmount() > 0) {
                        JSONObject cardObj = new JSONObject();
                        cardObj.put("id", outer.transaction.getCardId());
                        cardObj.put("subtotal", outer.transaction.getCardAmount());
                        paymentMethod.put("credit_card", cardObj);
                    }

                    body.put("payment_code", outer.transaction.getPaymentCode());
                    body.put("payment_method", paymentMethod);
                    body.put("message", outer.transaction.getMessage());
                    body.put("money", outer.transaction.getMoney());
                    body.put("purpose", outer.transaction.getPurpose());
                    body.put("latitude", outer.transaction.getLatitude());
                    body.put("longitude", outer.transaction.getLongtitude());
                } else if ("tai_Water".equals(outer.source)) {
                    // Matched by source string rather than by isTaiWaterSource(). putPaymentMethod
                    // writes payment_method into the body itself, and only the utility number and
                    // the payment code are added beside it.
                    outer.putPaymentMethod(body, paymentMethod);

                    body.put("utility_no", outer.transaction.getWaterNumber());
                    body.put("payment_code", outer.transaction.getPaymentCode() + outer.pinCode);
                }else{
                    // Generic body for every other source, including parking fees, platform bills
                    // and QR code payments.
                    body.put("trans_mode", "pay");

                    // 新版停車費多需求
                    if (outer.transaction.getPurpose().equals("9")) {
                        // Purpose 9 sends each vehicle field only when it is non-empty, so an
                        // absent value leaves the key out instead of sending an empty string.
                        if(!outer.transaction.getVehicleNo().isEmpty()) {body.put("vehicle_no", outer.transaction.getVehicleNo());}

                        if(!outer.transaction.getVehicleType().isEmpty()){body.put("vehicle_type", outer.transaction.getVehicleType());}
                    }

                    // Purpose 25 reads the bill list from the activity's intent extra. electric_no
                    // and qr_code come from the first bill only, while every bill goes into the
                    // bill array; a missing or empty list skips the whole block.
                    if (outer.transaction.getPurpose().equals("25")) {
                        List<TaiPowerBillRow> bills = (ArrayList<TaiPowerBillRow>)outer.getIntent().getSerializableExtra("taipower_bill_list");

                        if( null != bills && 0 < bills.size() ){
                            body.put("bill_id", "");
                            body.put("electric_no", bills.get(0).getElectric_no());
                            String qr_code = bills.get(0).getQr_code();
                            if(null != qr_code && !qr_code.equals("")){
                                body.put("qr_code", bills.get(0).getQr_code());
                            }

                            JSONArray arr = new JSONArray();
                            for(TaiPowerBillRow bill : bills){
                                JSONObject b = new JSONObject();
                                b.put("bill_date", bill.getBill_date());
                                b.put("fee_type", bill.getFee_type());
                                b.put("pay_amount", bill.getPay_amount());
                                b.put("pay_date", bill.getPay_date());
                                b.put("utility_count", bill.getUtility_count());
                                arr.put(b);
                            }

                            body.put("bill", arr);
                        }
                    }

                    // Platform bills go under bills with their ids, plus a note of linked when the
                    // source is parking_fee_notification and query otherwise. Other bills go under
                    // parking_fee_bill_list without ids.
                    if(null != outer.transaction.getSelectedBills() && outer.transaction.getSelectedBills().size() > 0){

                        if(outer.transaction.isPlatform()){
                            JSONArray bills_arr = new JSONArray();

                            for(QueryPaymentSelectedBill bill: outer.transaction.getSelectedBills()){
                                JSONObject b = new JSONObject();
                                b.put("id", bill.getId());
                                b.put("bill_no", bill.getBillNo());
                                b.put("money", bill.getPaymentMoney());
                                b.put("init_money", bill.getInitMoney());
                                bills_arr.put(b);
                            }

                            body.put("bills", bills_arr);
                            body.put("bill_id", "");

                            if(outer.source.equals("parking_fee_notification")){
                                body.put("note", "linked");
                            }else{
                                body.put("note", "query");
                            }

                        }else{
                            JSONArray bills_arr = new JSONArray();

                            for(QueryPaymentSelectedBill bill: outer.transaction.getSelectedBills()){
                                JSONObject b = new JSONObject();
                                b.put("bill_no", bill.getBillNo());
                                b.put("money", bill.getPaymentMoney());
                                b.put("init_money", bill.getInitMoney());
                                bills_arr.put(b);
                            }

                            body.put("parking_fee_bill_list", bills_arr);
                        }

                        body.put("bill_no", outer.transaction.getParkingFeeBillNo());
                    }

                    // The trader is identified by account first, then id, then the QR code OTP;
                    // with none of the three the throw skips the request.
                    if(!outer.transaction.getTraderAccount().isEmpty()){
                        trader.put("account", outer.transaction.getTraderAccount()); //上線賣場付款
                    }else if(!outer.transaction.getTraderId().isEmpty()){  //persion & 企業收款碼付款
                        trader.put("id", outer.transaction.getTraderId());
                        trader.put("type", "e");
                    }else{
                        if(outer.transaction.getQrcodeOtp().isEmpty()){
                            throw new Exception("invalid trader");
                        }else{
                            body.put("qrcode_otp", outer.transaction.getQrcodeOtp());
                        }
                    }
                    body.put("trader", trader);

                    outer.putPaymentMethod(body, paymentMethod);

                    // Keeps only the text after the first comma, e.g. "A,123" gives "123"; with no
                    // comma indexOf returns -1, so the whole id is kept.
                    if(!outer.transaction.getBillId().isEmpty()){
                        body.put("bill_type", "1");
                        body.put("bill_id", outer.transaction.getBillId().substring(outer.transaction.getBillId().indexOf(",")+1));
                    }

                    if(!outer.transaction.getEc1WallProductID().isEmpty()){
                        body.put("product_id", outer.transaction.getEc1WallProductID());
                    }

                    // For parking fees, gov_source is sent only when non-empty, and bill_no is
                    // written again with the same value the selected-bills block uses.
                    if (outer.transaction.isParkingFeeSource()) {
                        if (!"".equals(outer.transaction.getGovSource())) {
                            body.put("gov_source", outer.transaction.getGovSource());
                        }
                        body.put("bill_no", outer.transaction.getParkingFeeBillNo());
                    }

                    body.put("payment_code", outer.transaction.getPaymentCode()+outer.pinCode);
                    body.put("message", outer.transaction.getMessage());
                    body.put("money", outer.transaction.getMoney());
                    body.put("purpose", outer.transaction.getPurpose());
                    body.put("latitude", outer.transaction.getLatitude());
                    body.put("longitude", outer.transaction.getLongtitude());
                    body.put("c", outer.nonce);
                }
                // A vehicle number or a platform transaction uses the constructor that also takes
                // 600 and shows a do-not-close progress message; the rest use the shorter
                // constructor. Both keep the loading view and the activity behind weak references,
                // so a pending request does not keep them alive.
                if (!outer.transaction.getVehicleNo().isEmpty() || outer.transaction.isPlatform()) {
                    ApiRequest2 apiRequest = new ApiRequest2(url, body, outer.apiPayListener, outer.errorListener, 600);
                    apiRequest.message = "付款處理中，請勿關閉";
                    apiRequest.mViewRef = outer.loadingView != null ? new WeakReference<View>(outer.loadingView) : null;
                    apiRequest.contextRef = new WeakReference<Context>(outer);
                    AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                } else {
                    ApiRequest2 apiRequest = new ApiRequest2(url, body, outer.apiPayListener, outer.errorListener);
                    apiRequest.mViewRef = outer.loadingView != null ? new WeakReference<View>(outer.loadingView) : null;
                    apiRequest.contextRef = new WeakReference<Context>(outer);
                    AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                }

            }catch (Exception e) {
                // Only reported, so the user sees no message from this path; the dialog is still
                // dismissed below.
                AppUtil.reportException(e);
            };
        } else if (outer.transaction.isReceiveFromType()) {
            // Receive-type flow: the transaction is accepted by id, on the accept endpoint, with
            // successListener instead of apiPayListener. Balance and card entries appear only for
            // positive amounts.
            JSONObject body = new JSONObject();
            JSONObject paymentMethod = new JSONObject();
            try {
                if (outer.transaction.getBalanceAmount() > 0) {
                    JSONObject balanceObj = new JSONObject();
                    if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();
                    balanceObj.put("id", BalanceRow.getInstance().getId());
                    balanceObj.put("subtotal", outer.transaction.getBalanceAmount());
                    paymentMethod.put("balance", balanceObj);
                }
                if (outer.transaction.getCardAmount() > 0) {
                    JSONObject cardObj = new JSONObject();
                    cardObj.put("id", outer.transaction.getCardId());
                    cardObj.put("subtotal", outer.transaction.getCardAmount());
                    paymentMethod.put("credit_card", cardObj);
                }
                // txn_id carries the same getId() value that the POS body sends as user_id.
                body.put("txn_id", outer.transaction.getId());
                body.put("payment_code", outer.transaction.getPaymentCode()+outer.pinCode);
                body.put("payment_method", paymentMethod);
                body.put("latitude", outer.transaction.getLatitude());
                body.put("longitude", outer.transaction.getLongtitude());
                body.put("c", outer.nonce);

                ApiRequest2 apiRequest =
                        new ApiRequest2(AppUtil.getApiUrl("/api/transaction/accept"), body, outer.successListener, outer.errorListener);
                apiRequest.mViewRef = outer.loadingView != null ? new WeakReference<View>(outer.loadingView) : null;
                apiRequest.contextRef = new WeakReference<Context>(outer);
                AppUtil.getInstance().addToRequestQueue(apiRequest, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

        // Reached after either flow, after a caught exception, and when the transaction is neither
        // pay nor receive type.
        dialog.dismiss();
    }

    /**
     * Only closes the dialog; the amounts that verification wrote onto the transaction stay there.
     */
    @Override
    public final void onCancel2() { dialog.dismiss(); }
}
