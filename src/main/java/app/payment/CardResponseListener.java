/*
 * Handles the reply to the captcha verify request sent from the mobile payment-code screen. It
 * parses the JSON string held under "response" and branches on its "result" value. On success it
 * caches the card fields and opens card verification. On a captcha error it clears the captcha
 * field and shows an error or a retry dialog. It reads the owning activity's fields directly, so
 * it relies on onCreate having set up those views before any reply arrives.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

final class CardResponseListener implements Response.Listener<JSONObject> {
    final PaymentCodeMobileActivity owner;


    CardResponseListener(PaymentCodeMobileActivity owner) {
        this.owner = owner;
    }


    @Override
    public void onResponse(JSONObject response) {
        try {

            // The payload comes as a JSON string inside the outer object, so it is parsed a second
            // time; a missing key or malformed text ends in the catch block.
            JSONObject data   = new JSONObject(response.getString("response"));
            // A result other than the four strings compared below matches no branch and leaves the
            // screen unchanged.
            String     result = data.getString("result");

            // ---- success ----

            if ("success".equals(result)) {
                JSONObject card = data.getJSONObject("card");

                // Each getString throws if its key is absent, which skips the navigation below and
                // leaves only the earlier entries cached.
                StringCache.put("card_id"             , card.getString("id"            ));
                StringCache.put("card_type"           , card.getString("card_type"     ));
                StringCache.put("card_bank_code"      , card.getString("bank_code"     ));
                StringCache.put("card_first_4_digits" , card.getString("first_4_digits"));
                StringCache.put("card_last_4_digits"  , card.getString("last_4_digits" ));

                Intent intent = new Intent(owner, CreditCardVerifyActivity.class);

                owner.startActivity(intent);
                // The current screen is closed, so going back from the verify screen does not
                // return to it.
                owner.finish();
                owner.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            // ---- incorrect captcha ----

            else if ("captcha_verifed_fail".equals(result)) {
                owner.captchaInput.setText("");
                owner.showErrorDialog("驗證碼錯誤\n請重新輸入");
            }

            // ---- invalid captcha ----

            else if ("invalid_captcha".equals(result)) {
                owner.captchaInput.setText("");

                MessageDialog dialog = new MessageDialog(owner, R.string.error_message_invalid_captcha);

                AppUtil.getInstance();
                dialog.confirmButton.setText("是");
                AppUtil.getInstance();
                dialog.cancelButton.setText("否");

                // Confirming this dialog clears the owner's requesting flag and asks for a new
                // code; cancelling does nothing.
                dialog.listener = new InvalidCaptchaDialogListener(this);

                dialog.show();
            }

            // ---- over verify limit ----

            else if ("over_verify_limit".equals(result)) {
                owner.captchaInput.setText("");

                MessageDialog dialog = new MessageDialog(owner, R.string.error_message_over_verify_limit);

                AppUtil.getInstance();
                dialog.confirmButton.setText("是");
                AppUtil.getInstance();
                dialog.cancelButton.setText("否");

                dialog.listener = new OverVerifyLimitDialogListener(this);

                dialog.show();
            }
        }
        catch (Exception e) {
            // Any exception, including a JSON error, ends in the generic error dialog and is also
            // reported through AppUtil.
            new ConfirmDialog(owner, R.string.error_message_exception).show();
            AppUtil.reportException(e);
        }
    }

}
