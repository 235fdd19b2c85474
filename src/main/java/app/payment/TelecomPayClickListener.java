/*
 * Handles the pay button on the telecom path: validates the PIN, fills a PaymentDetailDialog from
 * the telecom bill and the chosen bank, and leaves the confirm step to TelecomPayConfirmCallback.
 */
package app.payment;

import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TelecomPayClickListener implements View.OnClickListener{

    final BankDebitPayActivity payActivity;

    TelecomPayClickListener(BankDebitPayActivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void onClick(View v) {
        // Same rule as the credit-card path: exactly four digits 0-9, otherwise the click is
        // ignored with no message.
        boolean isPayCodeValid = false;
        // 驗證資料-交易密碼
        String payPassword = payActivity.pinInput.editText.getText().toString();
        //密碼應為4位數
        if (payPassword.length() == 4) {
            Pattern r = Pattern.compile("^[0-9]{4}$");
            Matcher m = r.matcher(payPassword);
            isPayCodeValid = m.matches();
        }
        if (!isPayCodeValid) {
            return;
        }

        final PaymentDetailDialog dialog = new PaymentDetailDialog(payActivity);
        dialog.carrierCode = "kgi_telecom";
        // Operator name first, then the phone number and the payer's id number, each masked unless
        // the caller sent its mask flag as false.
        dialog.kgiValue1 = payActivity.telecomBill.getOperator_name();

        //電信門號
        dialog.kgiValue2 = payActivity.maskPhoneNumber?AccountCipher.maskPhoneSafe(payActivity.telecomBill.getTelecom_no()): payActivity.telecomBill.getTelecom_no();
        //繳費金額
        dialog.amountText = payActivity.amount;
        dialog.labelValue1 = payActivity.bankCode + " " + payActivity.bankName;
        //繳費人
        dialog.itemValue4 = payActivity.maskUserId? AccountCipher.maskPhone(payActivity.telecomBill.getIdno()): payActivity.telecomBill.getIdno();


        // Takes the user's pick from bankSelect when there is one, otherwise keeps the defaults
        // from onCreate.
        if (payActivity.bankSelect.bankCode != null) {
            payActivity.selectedBankCode = payActivity.bankSelect.bankCode.toString();
            payActivity.selectedBankName = payActivity.bankSelect.bankName.toString();
            payActivity.selectedLast4 = payActivity.bankSelect.lastCode.toString();
            payActivity.bankId = payActivity.bankSelect.bankId.toString();
        }

        dialog.itemValue2 = payActivity.selectedBankCode + " " + payActivity.selectedBankName;
        dialog.itemValue1 = "****"+ payActivity.selectedLast4;
        // The debit fee is shown as a fixed $0 for telecom bills.
        dialog.itemValue3 = "$0";


        dialog.listener = new TelecomPayConfirmCallback(this, dialog);


        dialog.show();
    }
}
