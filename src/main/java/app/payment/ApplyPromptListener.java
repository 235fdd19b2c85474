/*
 * Handles the prompt shown when a barcode is already stored. Confirm opens the same terms screen
 * as ApplyClickListener with request code 232, and cancel only dismisses the prompt.
 */
package app.payment;

import android.content.Intent;

import tw.com.quavazo.android.pi.R;

final class ApplyPromptListener implements MessageDialog.ConfirmListener {
    private ApplyClickListener outer;
    /**
     * Kept so that onCancel2 can dismiss the prompt this listener belongs to.
     */
    private MessageDialog dialog;

    ApplyPromptListener(ApplyClickListener applyClickListener, MessageDialog dialog) {
        this.outer = applyClickListener;
        this.dialog = dialog;
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent(this.outer.activity, TermsActivity.class);
        intent.putExtra("connect_url", "https://www.walletapp.example/legal/indirect_data_collection_policy");
        intent.putExtra("term", true);
        intent.putExtra("show_title", "資料蒐集聲明");
        intent.putExtra("term_source_page", "store_invoice");
        // Code 232 sends the terms result to the apply-request branch of
        // PhoneBarcodeActivity2.onActivityResult.
        this.outer.activity.startActivityForResult(intent, 232);
        this.outer.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public final void onCancel2() {
        this.dialog.dismiss();
    }
}
