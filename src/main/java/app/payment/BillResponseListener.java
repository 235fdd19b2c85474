/*
 * Handles the server reply to the parking fee bill lookup that ParkingFeeActivity2 sends, and
 * decides what that screen does next. The reply's "response" field holds a JSON string, which is
 * parsed a second time. On "success" the bill's status code picks the path; otherwise "err_code"
 * does. A payable bill (status "C") fills the activity's shared transactionRow and its on-screen
 * fields, then enables submit, while closed bills, bill errors and some duplicate orders finish
 * the activity and open ExpiredBillActivity or BillErrorActivity; other cases show a ConfirmDialog
 * or change nothing.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import app.ErrorCodeHelper;

/**
 * Writes straight into the package-private fields of the activity it holds, so it must be built
 * with the same ParkingFeeActivity2 whose request it answers.
 */
final class BillResponseListener implements Response.Listener {
    final ParkingFeeActivity2 activity;

    BillResponseListener(ParkingFeeActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object object) {
        // The listener is raw, so Volley passes the reply as Object; a reply that is not a
        // JSONObject throws ClassCastException, and the catch at the end turns that into the error
        // screen.
        JSONObject response = (JSONObject) object;
        try {
            // The payload is nested as a string, so a missing "response" key or text that is not
            // valid JSON also ends in the catch.
            JSONObject jsonResponse = new JSONObject(response.getString("response"));

            if ("success".equals(jsonResponse.getString("result"))) {
                // Both objects are read before the status is checked, so a success reply without
                // "receiver_user" fails into the catch even for an expired bill.
                JSONObject billJSON = jsonResponse.getJSONObject("parking_fee_bill");
                JSONObject receiverUserJSON = jsonResponse.getJSONObject("receiver_user");

                String status = billJSON.getString("status");
                String expiredAtString = billJSON.getString("expired_at");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // expired_at must parse with the pattern yyyy-MM-dd HH:mm:ss; a ParseException
                // here goes to the catch as well.
                Date expiredAt = formatter.parse(expiredAtString);
                Date now = new Date();

                // These five status codes all lead to the expired-bill screen and are checked
                // before "U" and "C". FORWARD_RESULT hands this activity's result target to the
                // new screen, so any result it sets reaches whoever started ParkingFeeActivity2.
                // Calling overridePendingTransition(0, 0) after finish swaps the screens with no
                // animation.
                if (status.equals("E") || status.equals("P") || status.equals("R") || status.equals("F") || status.equals("O")) {
                    Intent intent = new Intent(activity, ExpiredBillActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    activity.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    return;
                }

                // Status "U" needs "err_code" in the reply, or getString throws and the catch
                // runs.
                if (status.equals("U")) {
                    String errorCode = jsonResponse.getString("err_code");

                    // Any code other than a duplicate order goes straight to BillErrorActivity
                    // with the bill id and whatever error fields are present.
                    if (!ErrorCodeHelper.isDuplicateParkingOrder(errorCode)) {
                        Intent intent = new Intent(activity, BillErrorActivity.class);
                        intent.putExtra("bill_id", activity.billId);

                        if (jsonResponse.has("err_code")) {
                            intent.putExtra("err_code", jsonResponse.getString("err_code"));
                        }

                        if (jsonResponse.has("err_message")) {
                            intent.putExtra("err_message", jsonResponse.getString("err_message"));
                        }

                        // gov_source is forwarded only when it is non-empty and not "taipei":
                        // "tainan" is passed on, while "" or "taipei" leave the extra unset.
                        if (!"".equals(activity.govSource) && !"taipei".equals(activity.govSource)) {
                            intent.putExtra("gov_source", activity.govSource);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        return;
                    }

                    // Duplicate orders are split by source. "ilan" gets a dialog and stays on this
                    // screen, the listed cities get BillErrorActivity without a gov_source extra,
                    // and every other source gets the same dialog as "ilan".
                    if ("ilan".equals(activity.govSource)) {
                        new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
                        return;
                    } else if ("keelung".equals(activity.govSource) || "taichung".equals(activity.govSource) || "new_taipei".equals(activity.govSource)
                            || "chupei".equals(activity.govSource) || "hualien".equals(activity.govSource)
                            || "taoyuan".equals(activity.govSource) || "miaoli".equals(activity.govSource)
                            || "hsinchu_city".equals(activity.govSource) || "hsinchu_county".equals(activity.govSource)
                            || "tainan".equals(activity.govSource) || "kaohsiung".equals(activity.govSource)) {
                        Intent intent = new Intent(activity, BillErrorActivity.class);
                        intent.putExtra("bill_id", activity.billId);

                        if (jsonResponse.has("err_code")) {
                            intent.putExtra("err_code", jsonResponse.getString("err_code"));
                        }

                        if (jsonResponse.has("err_message")) {
                            intent.putExtra("err_message", jsonResponse.getString("err_message"));
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        return;
                    } else {
                        new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
                        return;
                    }
                } else if (status.equals("C")) {
                    // Fixed codes describe the transaction that ParkingFeePaymentActivity receives
                    // when submit is pressed; the receiver's name fills both the real name and the
                    // nickname.
                    activity.transactionRow.setTransType("4");
                    activity.transactionRow.setType("1");
                    activity.transactionRow.setPurpose("9");
                    activity.transactionRow.setSource("PKF");
                    activity.transactionRow.setReceiverId(receiverUserJSON.getString("id"));
                    activity.transactionRow.setReceiverRealname(receiverUserJSON.getString("name"));
                    activity.transactionRow.setReceiverNickname(receiverUserJSON.getString("name"));
                    activity.transactionRow.setParkingFeeBillNo(billJSON.getString("bill_no"));

                    // An empty source leaves the row's gov source unset instead of setting it to
                    // an empty string.
                    if (!"".equals(activity.govSource)) {
                        activity.transactionRow.setGovSource(activity.govSource);
                    }

                    activity.feeView.setVisibility(View.VISIBLE);
                    activity.detailLayout.setVisibility(View.VISIBLE);
                    activity.discountLayout.setVisibility(View.VISIBLE);

                    activity.receiverNameText.setText(receiverUserJSON.getString("name"));

                    // The city icon is shown only when the receiver name equals this exact string;
                    // nothing here hides it again.
                    if (receiverUserJSON.getString("name").equals("臺中市停車費")) {
                        activity.cityIcon.setVisibility(View.VISIBLE);
                    }

                    // Each trial field is optional and stays 0 or empty when absent, so a reply
                    // with none of them shows "$ 0" and sets 0 to pay.
                    int trialDiscount = 0, trialOrigin = 0, trialPay = 0;
                    String active_title = "", description = "";
                    if (jsonResponse.has("trial_discount")) {
                        trialDiscount = jsonResponse.getInt("trial_discount");
                    }

                    if (jsonResponse.has("trial_origin")) {
                        trialOrigin = jsonResponse.getInt("trial_origin");
                    }

                    if (jsonResponse.has("trial_pay")) {
                        trialPay = jsonResponse.getInt("trial_pay");
                    }

                    if (jsonResponse.has("active_title")) {
                        active_title = jsonResponse.getString("active_title");
                    }

                    if (jsonResponse.has("description")) {
                        description = jsonResponse.getString("description");
                    }

                    // The discount row is filled only for a positive discount. Amounts are taken
                    // as sent and not computed: with trial_origin 100, trial_discount 20 and
                    // trial_pay 80, the screen shows "$ 100", "-$ 20" and 80 to pay.
                    if (trialDiscount > 0) {
                        activity.discountTitleText.setText(active_title);
                        activity.discountText.setText("-$ " + String.valueOf(trialDiscount));
                        activity.discountText.setTextColor(Color.parseColor("#0084E3"));
                        activity.discountTitleText.setVisibility(View.VISIBLE);
                        activity.discountText.setVisibility(View.VISIBLE);
                    }

                    // The same trialPay goes into both the fee view and the transaction row, so
                    // the amount shown is the amount paid.
                    activity.feeView.setMoney(trialPay);
                    if (!TextUtils.isEmpty(description)) {
                        // The description is put into the HTML unescaped, so any tags inside it
                        // are interpreted. From API 24, FROM_HTML_MODE_LEGACY gives the same
                        // result as the older one-argument fromHtml.
                        String text = "<font color=#0084e3>"+ description + "</font>";
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            activity.descriptionText.setText( Html.fromHtml(text,Html.FROM_HTML_MODE_LEGACY));
                        }else{
                            activity.descriptionText.setText(Html.fromHtml(text));
                        }
                    }
                    activity.transactionRow.setMoney(trialPay);

                    activity.billTitleText.setText(billJSON.getString("vehicle_no") + " 停車費");
                    activity.originAmountText.setText("$ " + String.valueOf(trialOrigin));

                    // Enabling submit is the last step, so transactionRow is complete by the time
                    // the user can press it.
                    activity.submitButton.enable();
                }

            } else {
                // A failed result must still carry "err_code". The checks below run in order and
                // the first match wins; the vehicle check and the bill check return early.
                String errorCode = jsonResponse.getString("err_code");

                // 車號有誤
                if (ErrorCodeHelper.isVehicleInputError(errorCode)) {
                    // Confirming closes this screen with RESULT_OK and an empty intent, the same
                    // exit that cancel takes for request codes other than 11 and 33.
                    ConfirmDialog dialog = new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作");
                    dialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    };
                    dialog.show();
                    return;
                }

                // Bill errors open BillErrorActivity with the same extras, and the same gov_source
                // rule, as the status "U" path.
                if (ErrorCodeHelper.isParkingBillError(errorCode)) {

                    Intent intent = new Intent(activity, BillErrorActivity.class);
                    intent.putExtra("bill_id", activity.billId);

                    if (jsonResponse.has("err_code")) {
                        intent.putExtra("err_code", errorCode);
                    }

                    if (jsonResponse.has("err_message")) {
                        intent.putExtra("err_message", jsonResponse.getString("err_message"));
                    }

                    if (!"".equals(activity.govSource) && !"taipei".equals(activity.govSource)) {
                        intent.putExtra("gov_source", activity.govSource);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    activity.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    return;
                }

                // For a duplicate order whose source is neither "ilan" nor a listed city, nothing
                // happens, because the else-if below belongs to this if and so the known-error
                // dialog is skipped too.
                if (ErrorCodeHelper.isDuplicateParkingOrder(errorCode)) {
                    if ("ilan".equals(activity.govSource)) {
                        new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
                        return;
                    } else if ("keelung".equals(activity.govSource) || "taichung".equals(activity.govSource) || "new_taipei".equals(activity.govSource)
                            || "chupei".equals(activity.govSource) || "hualien".equals(activity.govSource)
                            || "taoyuan".equals(activity.govSource) || "miaoli".equals(activity.govSource)
                            || "hsinchu_city".equals(activity.govSource) || "hsinchu_county".equals(activity.govSource)
                            || "tainan".equals(activity.govSource) || "kaohsiung".equals(activity.govSource)) {
                        Intent intent = new Intent(activity, BillErrorActivity.class);
                        intent.putExtra("bill_id", activity.billId);

                        if (jsonResponse.has("err_code")) {
                            intent.putExtra("err_code", errorCode);
                        }

                        if (jsonResponse.has("err_message")) {
                            intent.putExtra("err_message", jsonResponse.getString("err_message"));
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        return;
                    }
                }
                // 已知錯誤
                else if (ErrorCodeHelper.isKnownErrorCode(errorCode)) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, ErrorCodeHelper.getInstance().withErrorMessage(jsonResponse).getErrorMessage(errorCode));
                    dialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    };
                    dialog.show();
                }
                // 未知錯誤
                else {
                    // Unknown codes get a fixed message and the same RESULT_OK exit.
                    ConfirmDialog dialog = new ConfirmDialog(activity, "發生錯誤");
                    dialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    };
                    dialog.show();
                }
            }
        } catch (Exception ex) {
            // No bill id or error extras are added, so BillErrorActivity receives only the
            // forwarded result target.
            Intent intent = new Intent(activity, BillErrorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
