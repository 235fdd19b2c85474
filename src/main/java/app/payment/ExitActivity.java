/*
 * Shows an exit screen whose button finishes the activity with a fade transition, and reports the
 * screen through PaymentVerifier.trackScreen with the exit string.
 */
package app.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ExitActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        ExitActivity activity = this;
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.finish();
                // Called right after finish() so the fade replaces the default closing animation.
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        PaymentVerifier.trackScreen(this, R.string.exit);
    }
}
