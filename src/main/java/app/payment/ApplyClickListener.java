/*
 * Starts a barcode application when the apply button is tapped. If a barcode is already stored
 * under "SC" in the encrypted preferences, a yes/no prompt is shown and ApplyPromptListener
 * handles it. Otherwise the terms screen opens at once with request code 232, and
 * PhoneBarcodeActivity2.onActivityResult turns that result into the apply request.
 */
package app.payment;

import android.content.Intent;
import android.view.View;

import tw.com.quavazo.android.pi.R;

final class ApplyClickListener implements View.OnClickListener {
    final PhoneBarcodeActivity2 activity;

    ApplyClickListener(PhoneBarcodeActivity2 phoneBarcodeActivity2) {
        this.activity = phoneBarcodeActivity2;
    }

    public final void onClick(View view) {
        final AppUtil ctx = AppUtil.getInstance();
        final AppUtil.EncryptedPrefs ePref = ctx.new EncryptedPrefs((byte) 0);
        // The empty default means a missing key is treated the same as having no barcode.
        String barcode = ePref.getString("SC", "");

        if (!"".equals(barcode)) {
            MessageDialog confirm = new MessageDialog(activity, "您已有一組手機條碼，是否要再申請一組新的呢？");
            AppUtil.getInstance();
            confirm.cancelButton.setText("否");
            AppUtil.getInstance();
            confirm.confirmButton.setText("是");
            confirm.listener = new ApplyPromptListener(this, confirm);
            confirm.show();
        } else {
            Intent intent = new Intent(this.activity, TermsActivity.class);
            intent.putExtra("connect_url", "https://www.walletapp.example/legal/indirect_data_collection_policy");
            intent.putExtra("term", true);
            intent.putExtra("show_title", "資料蒐集聲明");
            intent.putExtra("term_source_page", "store_invoice");
            // The extras and request code match those in ApplyPromptListener, so both paths reach
            // the same result handling.
            this.activity.startActivityForResult(intent, 232);
            this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
