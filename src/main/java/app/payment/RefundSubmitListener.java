/*
 * Handles the refund button: a valid payment code opens a confirm dialog, and the dialog's
 * callback carries that code.
 */
package app.payment;

import android.view.View;

import java.util.regex.Pattern;

final class RefundSubmitListener
        implements View.OnClickListener
{

    final RefundActivity2 refundActivity;

    RefundSubmitListener(RefundActivity2 refundactivity)
    {
        this.refundActivity = refundactivity;
    }

    public final void onClick(View view)
    {
        final String paymentCode = this.refundActivity.paymentCodeInput.editText.getText().toString();
        // Both checks must pass: "1234" does, "123" fails on length and "12a4" fails the pattern;
        // an invalid code does nothing at all.
        if (paymentCode.length() != 4 ? false : Pattern.compile("^[0-9]{4}$").matcher(paymentCode).matches()) {
            final MessageDialog dialog = new MessageDialog(this.refundActivity, R.string.msg_confirm_refund);
            AppUtil.getInstance();
            dialog.confirmButton.setText("\u78BA\u5B9A\u9000\u6B3E");
            AppUtil.getInstance();
            dialog.cancelButton.setText("\u8FD4\u56DE");
            dialog.listener = new RefundConfirmCallback(this, paymentCode);
            dialog.show();
        }
    }
}
