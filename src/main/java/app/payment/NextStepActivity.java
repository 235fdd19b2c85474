package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * The next step of verifying the e-mail address, as the profile screen and the captcha check
 * find it ("email_status" E1 to E4, "user_action_id", "user_new_email"): it says where the
 * verification stands, and while it is not done its button opens the code entry
 * (EmailVerifyActivity) for that user action.
 */
public class NextStepActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_step);
        setToolbarTitle(R.string.user_email_verify_mail);
        String status = getIntent().getStringExtra("email_status");
        String newEmail = getIntent().getStringExtra("user_new_email");
        final String userActionId = getIntent().getStringExtra("user_action_id");
        TextView message = (TextView) findViewById(R.id.next_step_message);
        Button verifyButton = (Button) findViewById(R.id.next_step_button);
        if ("E4".equals(status)) {
            message.setText(R.string.email_step_verified);
            verifyButton.setVisibility(View.GONE);
            return;
        }
        String text = getString("E1".equals(status) ? R.string.email_step_unverified : R.string.email_step_sent);
        message.setText(newEmail == null ? text : text + "\n" + newEmail);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NextStepActivity.this, EmailVerifyActivity.class);
                intent.putExtra("user_action_id", userActionId);
                startActivity(intent);
                finish();
            }
        });
    }
}
