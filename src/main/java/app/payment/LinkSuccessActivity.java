package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Tells the user that the login password is now linked to the account (LinkPasswordActivity has
 * set S0 to "SE"). Next goes on to PolicyAgreementActivity, where an account in state "SE"
 * continues its registration, and closes this screen.
 */
public class LinkSuccessActivity extends BaseActivity {

    private BottomButtonBar nextButton;

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LinkSuccessActivity.this, PolicyAgreementActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppTheme;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_success);
        nextButton = (BottomButtonBar) findViewById(R.id.btn_next);
        nextButton.enable();
        nextButton.setOnClickListener(nextClickListener);
    }

    @Override
    protected final int getPageType() {
        return 4;
    }
}
