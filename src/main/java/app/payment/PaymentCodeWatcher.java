/*
 * After each edit, lights one indicator image per entered digit. At four digits it verifies the
 * code with AccountCipher. A valid code, or any code while the dialog is locked, dismisses the
 * dialog and goes to its listener; a wrong code shows the error text and clears the field.
 */
package app.payment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import tw.com.quavazo.android.pi.R;

final class PaymentCodeWatcher implements TextWatcher {
    private PaymentCodeInputDialog dialog;

    PaymentCodeWatcher(PaymentCodeInputDialog paymentCodeInputDialog) {
        this.dialog = paymentCodeInputDialog;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        // Reads the dialog's own field instead of the Editable passed in.
        String code = new StringBuilder().append("").append(this.dialog.codeInput.editText.getText().toString()).toString();
        if (code.length() == 0) {
            this.dialog.codeImage1.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage2.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage3.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage4.setImageResource(R.drawable.bg_payment_code_false);
        } else if (code.length() == 1) {
            this.dialog.errorText.setVisibility(View.INVISIBLE);
            this.dialog.codeImage1.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage2.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage3.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage4.setImageResource(R.drawable.bg_payment_code_false);
        } else if (code.length() == 2) {
            this.dialog.codeImage1.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage2.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage3.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage4.setImageResource(R.drawable.bg_payment_code_false);
        } else if (code.length() == 3) {
            this.dialog.codeImage1.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage2.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage3.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage4.setImageResource(R.drawable.bg_payment_code_false);
        } else if (code.length() == 4) {
            this.dialog.codeImage1.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage2.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage3.setImageResource(R.drawable.bg_payment_code_true);
            this.dialog.codeImage4.setImageResource(R.drawable.bg_payment_code_true);
            if (AccountCipher.verifyCode(code) || this.dialog.locked.booleanValue()) {
                // The dialog is dismissed before the listener runs.
                this.dialog.dismiss();
                if (this.dialog.listener != null) {
                    this.dialog.listener.onCodeEntered(code);
                    return;
                }
                return;
            }
            // wrong code: show the error and clear the input
            this.dialog.errorText.setVisibility(View.VISIBLE);
            // Clearing the field starts a fresh attempt for the next four digits.
            this.dialog.codeInput.setText("");
            this.dialog.codeImage1.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage2.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage3.setImageResource(R.drawable.bg_payment_code_false);
            this.dialog.codeImage4.setImageResource(R.drawable.bg_payment_code_false);
            if (this.dialog.listener != null) {
            }
        }
    }
}
