/*
 * Shows a fee confirmation screen with a single button. The button clears StringCache, returns
 * RESULT_OK with an empty intent and closes the screen with a slide animation. Pressing back also
 * returns RESULT_OK, but it neither clears the cache nor animates.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;

import tw.com.quavazo.android.pi.R;

public class FeeConfirmActivity extends BaseActivity {
    private BottomButtonBar confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        themeResId = R.string.screen_fee_confirm;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_confirm);
        setupToolbar();
        confirmButton = (BottomButtonBar) findViewById(R.id.confirm_button);

        confirmButton.setOnClickListener(v -> {
            StringCache.clear();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
