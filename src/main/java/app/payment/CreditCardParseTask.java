/*
 * Handles a credit card list reply: it rebuilds the stored card table from the received cards and,
 * when the reply has a payment_instruments key, rebuilds the payment instrument table too. It then
 * moves the A4 time cursor and calls syncCards again after a full page of 50. Whatever happens
 * while parsing, it finally sets used_sync_card and broadcasts ACTION_LATER_UPDATE_CARD, so each
 * card reply, like each card request error, ends with that broadcast.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

final class CreditCardParseTask implements Runnable {
    private CreditCardResponseListener parent;
    private JSONObject jsonResponse;

    CreditCardParseTask(CreditCardResponseListener parent, JSONObject jsonResponse) {
        this.parent = parent;
        this.jsonResponse = jsonResponse;
    }

    @Override
    public final void run() {
        try {
            JSONObject body = new JSONObject(jsonResponse.getString("response"));
            if ("success".equals(body.getString("result"))) {
                JSONArray jsonArray = body.getJSONArray("cards");
                List rows = new ArrayList();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The yyyy-MM-dd HH:mm:ss pattern is the same one used to write A4 below, so the
                // cursor round-trips as text; an empty page leaves date at this value.
                Date date = simpleDateFormat.parse(parent.startTime);
                int i = 0;
                while (true) {
                    if (i < jsonArray.length()) {
                        JSONObject dict = jsonArray.getJSONObject(i);
                        CreditCardRow cardRow = new CreditCardRow(dict);
                        rows.add(cardRow);
                        // date ends as the update time of the last card in array order.
                        date = cardRow.getUpdatedAt();
                        i++;
                    } else {
                        // Replace all stored cards with the received ones
                        CreditCardRepository.getInstance();
                        try {
                            try {
                                // The DAO is created on first use and cached on the shared
                                // PiDatabaseHelper, so later calls reuse it.
                                PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                                if (helper.creditCardDao == null) {
                                    helper.creditCardDao = helper.getDao(CreditCardRow.class);
                                }
                                Dao dao = helper.creditCardDao;
                                // Every stored card is deleted before saving, even when this page
                                // is empty, so an empty success reply leaves no cards stored.
                                dao.delete(dao.query(dao.queryBuilder().prepare()));
                            } catch (SQLException e) {
                                AppUtil.reportException(e);
                                // Rethrowing after reporting skips the save below; the outer catch
                                // then reports the same error again, and the received rows stay
                                // unsaved.
                                throw e;
                            }
                            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                            if (helper.creditCardDao == null) {
                                helper.creditCardDao = helper.getDao(CreditCardRow.class);
                            }
                            Dao<CreditCardRow, String> dao = helper.creditCardDao;
                            DaoBatchWriter.saveInTransaction(dao, rows);
                        } catch (SQLException e) {
                            // A SQLException from the delete or the save stops only the card table
                            // rebuild; payment instruments and the A4 cursor are still handled
                            // below.
                            AppUtil.reportException(e);
                        }
                        break;
                    }
                }
                // Without this key the stored instruments are left untouched, while a present but
                // empty array clears them through the delete below.
                if (body.has("payment_instruments")) {
                    JSONArray instrumentArray = body.getJSONArray("payment_instruments");
                    List rows2 = new ArrayList();
                    int i2 = 0;
                    while (true) {
                        if (i2 >= instrumentArray.length()) {
                            break;
                        }
                        rows2.add(new PaymentInstrumentRow(instrumentArray.getJSONObject(i2)));
                        i2++;
                    }
                    // Replace all stored payment instruments with the received ones
                    PaymentInstrumentStore.getInstance();
                    try {
                        try {
                            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                            if (helper.paymentInstrumentDao == null) {
                                helper.paymentInstrumentDao = helper.getDao(PaymentInstrumentRow.class);
                            }
                            Dao dao = helper.paymentInstrumentDao;
                            dao.delete(dao.query(dao.queryBuilder().prepare()));
                        } catch (SQLException e) {
                            AppUtil.reportException(e);
                            throw e;
                        }
                        PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                        if (helper.paymentInstrumentDao == null) {
                            helper.paymentInstrumentDao = helper.getDao(PaymentInstrumentRow.class);
                        }
                        Dao<PaymentInstrumentRow, String> dao = helper.paymentInstrumentDao;
                        DaoBatchWriter.saveInTransaction(dao, rows2);
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                    }
                }
                // A page of exactly 50 stores the last card's update minus one second in A4 and
                // calls syncCards on the same service; a shorter page stores the last update as
                // is, so a last card at 10:00:05 is stored as 10:00:04 or 10:00:05.
                if (jsonArray.length() == 50) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.SECOND, -1);
                    AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                    encryptor.putString2("A4", simpleDateFormat.format(calendar.getTime()));
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }
                    // The next request is only queued, so this task still falls through to the
                    // flag and broadcast below before the next page arrives.
                    parent.service.syncCards();
                } else {
                    AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                    encryptor.putString2("A4", simpleDateFormat.format(date));
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }
                }
            } else {
                throw new JSONException(body.toString(4));
            }
        } catch (Exception e) {
            // A non-success result, a JSON or date parse failure, or a rethrown error lands here,
            // and the flag and broadcast below still run.
            AppUtil.reportException(e);
        }

        // Setting used_sync_card makes later syncCards requests use the shorter timeout.
        AppUtil.getInstance().new NormalPrefs().putBoolean("used_sync_card", true);

        Intent intent = new Intent();
        intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
        LocalBroadcastManager.getInstance(parent.service).sendBroadcast(intent);
    }
}
