/*
 * Returns the tapped bank's code to whatever started BankListActivity, under the "bank_code" extra
 * with RESULT_OK, then closes the list. BankListActivity creates one per search-result row.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tw.com.quavazo.android.pi.rows.KgiBankRow;

final class BankClickListener implements View.OnClickListener {
    private BankListActivity activity;
    private KgiBankRow bankRow;

    BankClickListener(BankListActivity bankListActivity, KgiBankRow kgiBankRow) {
        this.activity = bankListActivity;
        this.bankRow = kgiBankRow;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The code is read when the row is tapped, not when the listener is built.
        bundle.putString("bank_code", this.bankRow.getCode());
        intent.putExtras(bundle);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
