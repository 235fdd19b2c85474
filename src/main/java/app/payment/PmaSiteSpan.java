/*
 * Makes the underlined part of the street notice clickable; a tap opens TermsActivity with a fixed
 * page address and title.
 */
package app.payment;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

final class PmaSiteSpan extends ClickableSpan {
    private ParkingFeeInfoActivity activity;
    PmaSiteSpan(ParkingFeeInfoActivity parkingFeeActivity) {
        this.activity = parkingFeeActivity;
    }
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, TermsActivity.class);
        intent.putExtra("connect_url", "https://web.wallet-app.example/taipei-pma-site/"); //網址
        intent.putExtra("show_title", "北市公有停車場");
        activity.startActivity(intent);
    }
}
