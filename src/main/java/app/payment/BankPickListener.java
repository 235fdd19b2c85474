/*
 * Applies a bank picked in the picker dialog to its BankSelectView: it tags the display name as
 * default when it matches, copies the item's identifiers and redraws the view.
 */
package app.payment;

import android.view.View;

final class BankPickListener implements BaseSheetDialog.OnSelectListener
{
    private BankSelectView owner;

    BankPickListener(BankSelectView owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onSelected(View v)
    {
        // Any view other than a BalanceBankItemView throws ClassCastException here, and the four
        // toString calls below need non-null item fields.
        BalanceBankItemView dv = (BalanceBankItemView) v;
        if (owner.defaultBankName.equals(dv.itemValView.getText().toString()))
        {
            owner.displayName = dv.itemValView.getText().toString() + " (預設)";
        } else
        {
            owner.displayName = dv.itemValView.getText().toString();
        }
        owner.setBankName(dv.bankName.toString());
        owner.setBankCode(dv.bankCode.toString());
        owner.setLastCode(dv.lastCode.toString());
        owner.setBankId(dv.bankId.toString());
        owner.setBalanceBankName(dv.bankRow);
    }
}
