/*
 * Forwards a click on the bill screen's submit bar to the activity's showAddBankDialog, which
 * decides the next screen.
 */
package app.payment;

import android.view.View;

final class AddAccountClickListener implements View.OnClickListener {

    private KgiTelecomBillActivity activity;

    AddAccountClickListener(final KgiTelecomBillActivity activity) {
      this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
      activity.showAddBankDialog();
    }
  }
