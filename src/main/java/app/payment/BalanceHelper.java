/*
 * Runs wallet, card, bank account, withdrawal, pay barcode and shop info syncs as background jobs:
 * each static enqueue method queues an intent whose action string onHandleWork matches to pick one
 * branch. Each branch builds a JSON body, posts it through ApiRequest2 and the AppUtil request
 * queue, and returns without waiting for the reply. The response listeners then parse on their own
 * threads, write local stores and send local broadcasts. The card, bank account and withdrawal
 * syncs page by a start time kept in EncryptedPrefs, and their parse tasks call back into
 * syncCards, syncBankAccounts or syncWithdrawals on this same instance to fetch the next page.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.PaybarcodeOtpRow;
import tw.com.quavazo.android.pi.rows.PaybarcodeRow;

public class BalanceHelper extends JobIntentService {
    /**
     * Every enqueue method uses job id 1010, and onHandleWork tells the jobs apart only by the
     * intent action, so the action string set here must match the one tested there.
     */
    public static void enqueueBalanceUpdate(Context context) {
        Intent intent = new Intent(context, BalanceHelper.class);
        intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_BALANCE");
        enqueueWork(context, BalanceHelper.class, 1010, intent);
    }

    public static void enqueueCardUpdate(Context context) {
        Intent intent = new Intent(context, BalanceHelper.class);
        intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_CARD");
        enqueueWork(context, BalanceHelper.class, 1010, intent);
    }

    public static void enqueueBankAccountUpdate(Context context) {
        Intent intent = new Intent(context, BalanceHelper.class);
        intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_BANK_ACCOUNT");
        enqueueWork(context, BalanceHelper.class, 1010, intent);
    }

    public static void enqueueWithdrawUpdate(Context context) {
        Intent intent = new Intent(context, BalanceHelper.class);
        intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_WITHDRAW");
        enqueueWork(context, BalanceHelper.class, 1010, intent);
    }

    public static void enqueuePaybarcodeRefresh(Context context) {
        Intent intent = new Intent(context, BalanceHelper.class);
        intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_REFRESH_PAYBARCODE");
        enqueueWork(context, BalanceHelper.class, 1010, intent);
    }

    public static void enqueueShopInfoUpdate(Context context) {
        Intent intent = new Intent(context, BalanceHelper.class);
        intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_SHOPINFO");
        enqueueWork(context, BalanceHelper.class, 1010, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // An action that matches no branch, including a null action, fails every equals test and
        // the job ends doing nothing.
        String action = intent.getAction();
        if ("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_BALANCE".equals(action)) {
            try {
                JSONObject body = new JSONObject();
                // The body carries only the current time in epoch milliseconds, under "now".
                body.put("now", Calendar.getInstance().getTime().getTime());

                ApiRequest2 request = new ApiRequest2(
                        AppUtil.getApiUrl("/api/wallet/get-balance"),
                        body,
                        new BalanceResponseListener(this),
                        new BalanceErrorListener(this)
                );
                // The request is only queued here and onHandleWork returns at once;
                // BalanceResponseListener later parses the reply on its own thread, and a network
                // failure goes to BalanceErrorListener.
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                // A JSONException from put or any failure while building the request is reported,
                // and the balance update is dropped for this job.
                AppUtil.reportException(e);
            }
        } else if ("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_CARD".equals(action)) {
            syncCards();
        } else if ("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_BANK_ACCOUNT".equals(action)) {
            syncBankAccounts();
        } else if ("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_WITHDRAW".equals(action)) {
            syncWithdrawals();
        } else if ("tw.com.quavazo.android.pi.services.action.ACTION_REFRESH_PAYBARCODE".equals(action)) {
            try {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, and the null check
                // turns that into not connected.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();

                // Rows removed by deleteExpiredRows are gone before the size check, so only the
                // rows left are counted; if at least one remains, nothing is requested or
                // broadcast.
                PaybarcodeGenerator.getInstance().deleteExpiredRows();
                if (PaybarcodeGenerator.getInstance().loadAllOtpRows().size() > 0) {
                    // 不需要重新產生
                } else {
                    // Offline with no rows left, the job sends BCAST_PAYBARCODE_NOT_CONNECT
                    // instead of a request and ends.
                    if (!isConnected) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_NOT_CONNECT");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
                        return;
                    }

                    JSONObject body = new JSONObject();
                    // api_version "2" is the only field sent; PaybarcodeParseTask handles the rows
                    // that come back.
                    body.put("api_version", "2");

                    ApiRequest2 request = new ApiRequest2(
                            AppUtil.getApiUrl("/api/paybarcode/create"),
                            body,
                            new PaybarcodeResponseListener(this),
                            new PaybarcodeErrorListener(this)
                    );
                    AppUtil.getInstance().addToRequestQueue(request, false);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else if ("tw.com.quavazo.android.pi.services.action.ACTION_TEST_BARCODE".equals(action)) {
            // Both extras come from the intent's sender; getStringExtra returns null when one is
            // absent, and that null is passed on to buildPaybarcodeFromRow.
            String paymentCode = intent.getStringExtra("payment_code");
            String paymentMode = intent.getStringExtra("payment_mode");

            try {
                JSONObject body = new JSONObject();
                PaybarcodeOtpRow row = PaybarcodeGenerator.getInstance().pollNextOtpRow();
                PaybarcodeRow paybarcode = PaybarcodeGenerator.getInstance().buildPaybarcodeFromRow(paymentCode, paymentMode, row);
                body.put("paybarcode_type", "18");
                // The barcode sent is the serial with the validation string appended directly,
                // with no separator: serial "A" and validation "B" give "AB".
                body.put("paybarcode", paybarcode.getSerial() + paybarcode.getValidation());

                ApiRequest2 request = new ApiRequest2(
                        AppUtil.getApiUrl("/api/paybarcode/validate"),
                        body,
                        new PaybarcodeValidateResponseListener(this),
                        new PaybarcodeValidateErrorListener(this)
                );
                // A success reply reaches AppUtil.onBarcodeValidated through
                // PaybarcodeValidateResponseListener; failures are only reported.
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else if("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_SHOPINFO".equals(action)) {
            try{
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();

                // Unlike the pay barcode branch, an offline shop info refresh returns silently
                // with no broadcast.
                if (!isConnected) {
                    return;
                }

                JSONObject body = new JSONObject();
                body.put("", "");

                ApiRequest2 request = new ApiRequest2(
                        AppUtil.getApiUrl("/api/info/card_issuers"),
                        body,
                        new ShopInfoResponseListener(this),
                        new ShopInfoErrorListener(this)
                );
                // ShopInfoParseTask replaces the stored shops only when the reply lists at least
                // one store.
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    }

    /**
     * Requests the card list and hands the reply to CreditCardParseTask together with the A4 start
     * time. A failure while building the request, a network error and a finished parse task each
     * send ACTION_LATER_UPDATE_CARD.
     */
    final void syncCards() {
        try {
            // A4 holds the text time written by CreditCardParseTask; an empty value falls back to
            // the same default as a missing key.
            String startTime = AppUtil.getInstance().new EncryptedPrefs().getString("A4", "2001-01-01 00:00:00");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (TextUtils.isEmpty(startTime)) {
                startTime = "2001-01-01 00:00:00";
            }
            // parse throws ParseException on text not in yyyy-MM-dd HH:mm:ss form; the catch below
            // reports it and still broadcasts ACTION_LATER_UPDATE_CARD.
            Date date = simpleDateFormat.parse(startTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, 1);

            JSONObject body = new JSONObject();
            body.put("start_index", "0");
            body.put("start_time", "2001-01-01 00:00:00");

            int defaultTimeoutMs = ApiRequest2.defaultTimeout;
            // Once a card sync has finished, later requests wait 10 seconds (the request takes
            // seconds) instead of the default.
            if (AppUtil.getInstance().new NormalPrefs().prefs.getBoolean("used_sync_card", false)) {
                // used_sync_card is set by CreditCardParseTask at the end of each card reply it
                // handles, whether parsing succeeded or not, so only requests made before the flag
                // is first set use the default timeout.
                defaultTimeoutMs = 10;
            }

            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/creditcard/list"),
                    body,
                    new CreditCardResponseListener(this, startTime),
                    new Response.ErrorListener() {
                        // A network or server error is reported and, like the catch below,
                        // broadcasts ACTION_LATER_UPDATE_CARD, so a failed request sends the same
                        // action as a finished one.
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            AppUtil.reportException(error);

                            Intent intent = new Intent();
                            intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
                            // BalanceHelper.this is needed because plain this here is the
                            // anonymous listener, not a Context.
                            LocalBroadcastManager.getInstance(BalanceHelper.this).sendBroadcast(intent);
                        }
                    },
                    defaultTimeoutMs
            );
            AppUtil.getInstance().addToRequestQueue(request, true);
        } catch (Exception e) {
            AppUtil.reportException(e);

            Intent intent = new Intent();
            intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
            LocalBroadcastManager.getInstance(BalanceHelper.this).sendBroadcast(intent);
        }
    }

    /**
     * Requests bank accounts updated after the A5 time plus one second. BankAccountParseTask calls
     * this again after a full page of 50 and, on the last page, enqueues the withdrawal sync, so
     * bank accounts and withdrawals run as one chain.
     */
    final void syncBankAccounts() {
        try {
            String startTime = AppUtil.getInstance().new EncryptedPrefs().getString("A5", "2001-01-01 00:00:00");
            // Unlike syncCards and syncWithdrawals there is no empty check, so an empty A5 value
            // goes to DateUtil.parseDate as is; if that throws, the catch reports it and no
            // request is sent.
            Date date = DateUtil.parseDate(startTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Adding one second undoes the second BankAccountParseTask subtracts after a full
            // page: a last update at 10:00:05 is stored as 10:00:04 and requested from 10:00:05
            // again, while after a short page the stored 10:00:05 is requested from 10:00:06.
            calendar.add(Calendar.SECOND, 1);

            JSONObject body = new JSONObject();
            body.put("start_index", "0");
            // start_index stays 0 on every page; paging moves only by start_time.
            body.put("start_time", DateUtil.formatDate(calendar.getTime()));

            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/bankaccount/list"),
                    body,
                    new BankAccountResponseListener(this, startTime),
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // Errors are only reported; the chain stops here and the withdrawal
                            // sync is not enqueued.
                            AppUtil.reportException(error);
                        }
                    }
            );
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Pages through withdrawals. As for bank accounts, one second is added to the stored time, so
     * after a full page the next request starts at the last record's update.
     */
    final void syncWithdrawals() {
        try {
            // A3 is written in yyyy-MM-dd HH:mm:ss form by WithdrawParseTask and read here by
            // DateUtil.parseDate, so the two formats have to agree for the cursor to advance.
            String startTime = AppUtil.getInstance().new EncryptedPrefs().getString("A3", "2001-01-01 00:00:00");
            // An empty stored value is treated like a missing key.
            if (TextUtils.isEmpty(startTime)) {
                startTime = "2001-01-01 00:00:00";
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtil.parseDate(startTime));
            calendar.add(Calendar.SECOND, 1);

            JSONObject body = new JSONObject();
            body.put("start_index", "0");
            body.put("start_time", DateUtil.formatDate(calendar.getTime()));

            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/wallet/get-withdraw-list"),
                    body,
                    new WithdrawResponseListener(this, startTime),
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // Errors are only reported; nothing is retried or broadcast, and A3
                            // keeps its last value.
                            AppUtil.reportException(error);
                        }
                    }
            );
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
