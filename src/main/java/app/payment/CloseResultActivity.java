/*
 * Shows a final screen where both the finish button and the back key return RESULT_OK with an
 * empty Intent to the calling activity; only the button path clears StringCache and applies the
 * slide animation.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CloseResultActivity extends BaseActivity {
    private BottomButtonBar submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        this.themeResId = R.string.screen_close_result;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_result);
        initToolbar();
        this.submitButton = (BottomButtonBar) findViewById(R.id.finish_button);
        final CloseResultActivity activity = this;
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Empties the shared cache, which ForgotPasswordActivity fills with
                // user_action_id, before handing control back.
                StringCache.clear();
                Intent resultIntent = new Intent();
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
                // Runs right after finish so this exit uses the slide animations instead of the
                // default transition.
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Back returns the same RESULT_OK as the button, but StringCache is left as it is and the
        // default transition plays.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();

    }
}
