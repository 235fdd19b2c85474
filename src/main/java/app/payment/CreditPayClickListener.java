/*
 * Handles the pay button on the credit-card path: checks the PIN, copies the user's bank choice
 * into BankDebitPayActivity and shows a PaymentDetailDialog whose confirm is handled by
 * CreditPayConfirmCallback.
 */
package app.payment;

import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class CreditPayClickListener implements View.OnClickListener {
    final BankDebitPayActivity payActivity;

    CreditPayClickListener(BankDebitPayActivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void onClick(View v) {
        // Only exactly four digits 0-9 pass, e.g. "0420" but not "042a" or "04200"; any other
        // input makes the click do nothing, with no message.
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

        dialog.amountText = payActivity.amount;
        dialog.labelValue1 = payActivity.bankCode + " " + payActivity.bankName;
        // The bill id is masked unless the caller sent kgi_mask_creditcard_billid as false.
        dialog.labelValue2 = payActivity.maskCreditCardBillId? AccountCipher.maskLeading(payActivity.billId) : payActivity.billId;
        dialog.itemValue4 = AccountCipher.maskPhone(ProfileRow.getInstance().getIdno());

        // A null bankCode means nothing was picked in bankSelect, so the defaults set in onCreate
        // are kept.
        if (payActivity.bankSelect.bankCode != null) {
            payActivity.selectedBankCode = payActivity.bankSelect.bankCode.toString();
            payActivity.selectedBankName = payActivity.bankSelect.bankName.toString();
            payActivity.selectedLast4 = payActivity.bankSelect.lastCode.toString();
            payActivity.bankId = payActivity.bankSelect.bankId.toString();
        }

        dialog.itemValue2 = payActivity.selectedBankCode + " " + payActivity.selectedBankName;
        dialog.itemValue1 = "****" + payActivity.selectedLast4;

        dialog.itemValue3 = "$" + payActivity.bankFee;

        dialog.listener = new CreditPayConfirmCallback(this, dialog);

        dialog.show();
    }
}
