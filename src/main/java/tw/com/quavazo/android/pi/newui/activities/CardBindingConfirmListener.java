/*
 * Reacts to the user confirming a card-binding dialog. Without an identity number it opens profile
 * setup, and with six or more enabled cards it switches the activity to its card-limit state.
 * Otherwise it shows loading and queues a request whose reply goes to CardBindingUrlListener or
 * CardBindingUrlErrorListener, both of which hide the loading indicator.
 */
package tw.com.quavazo.android.pi.newui.activities;

import java.util.concurrent.CopyOnWriteArrayList;

import app.payment.ApiRequest2;
import app.payment.MessageDialog;
import app.payment.AppUtil;
import app.payment.CreditCardRepository;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

// requests a card binding url once the user confirms
final class CardBindingConfirmListener implements MessageDialog.ConfirmListener {
    final NewDashboardActivity activity;

    CardBindingConfirmListener(NewDashboardActivity activity) {
        this.activity = activity;
    }

    public final void onConfirm() {
        String idno = ProfileRow.getInstance().getIdno();
        CreditCardRepository.getInstance();
        CopyOnWriteArrayList<CreditCardRow> cards = CreditCardRepository.getEnabledCards();
        // Null and empty ids both count as missing.
        if (idno != null && !idno.equals("")) {
            // Example: with 5 enabled cards the request proceeds; with 6 it stops here, passing
            // false to mark the limit as found locally.
            if (cards.size() >= 6) {
                NewDashboardActivity.setCardLimitState(this.activity, false);
                return;
            }

            this.activity.showLoading();
            JSONObject body = new JSONObject();

            try {
                body.put("token", "123");
            } catch (Exception e) {
                AppUtil.reportException(e);
            }

            ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/pipoints/card/request_binding"), body, new CardBindingUrlListener(this), new CardBindingUrlErrorListener(this));
            AppUtil.getInstance().addToRequestQueue(request, false);
        } else {
            NewDashboardActivity.openProfileSetup(this.activity);
        }

    }

    /**
     * Cancelling the dialog does nothing.
     */
    public final void onCancel2() {
    }
}
