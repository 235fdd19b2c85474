/*
 * Shows the invite screen with two bottom buttons. The first opens the invite web page through a
 * VIEW intent. The second moves on to MobileBindingActivity and closes this screen. onCreate
 * enables both buttons, attaches their listeners and records the screen through
 * PaymentVerifier.trackScreen.
 */
package app.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class InviteActivity extends AppCompatActivity {
    /**
     * Self-reference that the anonymous listeners use to reach the activity.
     */
    private InviteActivity activity;
    private BottomButtonBar inviteButton;
    private BottomButtonBar nextButton;

    public InviteActivity() {
        this.activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.invite_activity);
        this.inviteButton = (BottomButtonBar) this.findViewById(R.id.action_btn_1);
        this.inviteButton.enable();
        this.inviteButton.setOnClickListener(this.inviteClickListener);
        this.nextButton = (BottomButtonBar) this.findViewById(R.id.action_btn_2);
        this.nextButton.enable();
        this.nextButton.setOnClickListener(this.nextClickListener);
        PaymentVerifier.trackScreen(this, R.string.invite_screen);
    }

    /**
     * The listener is built during construction but reads activity only when clicked, after the
     * constructor has set it.
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.sample-app.example/event/invite"));
            activity.startActivity(intent);
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(activity, MobileBindingActivity.class);
            activity.startActivity(intent);
            // Finishing keeps Back from returning here; the transition is then replaced with the
            // right-slide animations.
            activity.finish();
            activity.overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
    };

}
