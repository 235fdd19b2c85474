/*
 * Parses one page of bank accounts for syncBankAccounts and saves it through BankRowRepository. It
 * then advances the A5 time cursor and either requests the next page or starts the withdrawal
 * sync.
 */
package app.payment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;

final class BankAccountParseTask implements Runnable {
    private BankAccountResponseListener parent;
    private JSONObject jsonResponse;

    BankAccountParseTask(BankAccountResponseListener parent, JSONObject jsonResponse) {
        this.parent = parent;
        this.jsonResponse = jsonResponse;
    }

    @Override
    public final void run() {
        try {
            JSONObject body = new JSONObject(jsonResponse.getString("response"));
            if ("success".equals(body.getString("result"))) {
                JSONArray jsonArray = body.getJSONArray("accounts");
                // date starts at the cursor the request was built from, so an empty page stores
                // that same time back and the cursor does not move.
                Date date = DateUtil.parseDate(parent.startTime);
                ArrayList<BalanceBankRow> rows = new ArrayList<>();
                int i = 0;
                while (true) {
                    if (i < jsonArray.length()) {
                        JSONObject dict = jsonArray.getJSONObject(i);
                        BalanceBankRow bankRow = new BalanceBankRow(dict);
                        rows.add(bankRow);
                        // date ends as the update time of the last account in array order, not the
                        // latest time seen; paging relies on that order.
                        date = bankRow.getUpdatedAt();
                        i++;
                    } else {
                        BankRowRepository.getInstance().saveAll(rows);
                        break;
                    }
                }
                // Exactly 50 rows count as a full page: the last update minus one second is
                // stored, and syncBankAccounts runs again on the same service. With 49 or fewer
                // rows the account paging ends.
                if (jsonArray.length() == 50) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.SECOND, -1);
                    AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                    encryptor.putString2("A5", DateUtil.formatDate(calendar.getTime()));
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }
                    parent.service.syncBankAccounts();
                } else {
                    AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                    encryptor.putString2("A5", DateUtil.formatDate(date));
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }
                    // After the last bank account page, the withdrawal sync is queued as a new job
                    // rather than called directly.
                    BalanceHelper.enqueueWithdrawUpdate(parent.service);
                }
            } else {
                throw new JSONException(body.toString(4));
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
