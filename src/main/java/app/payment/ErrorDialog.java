/*
 * Shows an error dialog with no title, a fixed default message and a single OK button. The dialog
 * cannot be cancelled, so the user can only leave it by pressing OK. That dismisses the dialog and
 * then calls dismissListener, which by default points back to this dialog's own empty onConfirm.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public final class ErrorDialog extends Dialog implements DismissListener, View.OnClickListener {
    private final TextView messageText;

    public ErrorDialog(Context context) {
        this(context, "資料處理失敗\n請重新操作或聯絡客服");
    }

    private ErrorDialog(Context context, String message) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_error);
        // The back key and outside taps do not close it, so the user can only leave through the OK
        // button, and that path is what reaches dismissListener.
        this.setCancelable(false);
        this.messageText = (TextView) this.findViewById(R.id.error_message_text);
        View buttonView = this.findViewById(R.id.error_ok_button);

        this.okButton = (Button) buttonView;
        this.messageText.setText(message);
        this.okButton.setOnClickListener(this);
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onClick(View v) {
        this.dismiss();
        // Runs after dismiss(); with the default listener this call does nothing.
        this.dismissListener.onConfirm();
    }

    private final Button okButton;

    /**
     * Public so callers can swap in their own callback; until they do, it is this dialog, whose
     * onConfirm is empty.
     */
    public DismissListener dismissListener = this;
}
