package app.payment;

import android.content.Context;
import android.view.View;

/**
 * Message dialog with the confirm button only, as a notice that the user acknowledges.
 */
public class MessageDialog3 extends MessageDialog {

    public interface OnConfirmListener extends app.payment.BaseDialogCallback {
    }

    public MessageDialog3(Context context, String message) {
        this(context, message, "");
    }

    public MessageDialog3(Context context, String message, String title) {
        super(context, message, title);
        withCancelGone();
    }
}
