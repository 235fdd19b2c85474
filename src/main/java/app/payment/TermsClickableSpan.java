/*
 * Click handler for the underlined span in the terms text. It starts TermsActivity2 and leaves the
 * payment screen open beneath it.
 */
package app.payment;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

final class TermsClickableSpan extends ClickableSpan{
    private PaymentActivity4 activity;
    TermsClickableSpan(PaymentActivity4 host){
        activity = host;
    }

    @Override
    public final void onClick(View textView) {
        Intent intent = new Intent();
        intent.setClass(activity, TermsActivity2.class);
        activity.startActivity(intent);
    }
}
