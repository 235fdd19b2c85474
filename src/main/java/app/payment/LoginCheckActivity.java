/*
 * Forwards the incoming "parameter" extra to the dashboard when the widget login flag is set.
 * Otherwise it shows a short toast. It finishes in both cases.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

public class LoginCheckActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read the parameter passed in the intent
        Intent intent = getIntent();
        // May be null if the caller passed no extra; it is forwarded as it is.
        final String parameter = intent.getStringExtra("parameter");

        // if user is login already, go to NewDashboardActivity
        if (AppUtil.getInstance().new NormalPrefs().prefs.getBoolean("prefs_is_login_widget", false)) {
            final Intent intent2 = new Intent(getApplicationContext(), NewDashboardActivity.class);
            // NEW_TASK is set because the dashboard is started from the application context rather
            // than from this activity.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("parameter", parameter);
            startActivity(intent2);
        }
        else {
            Toast.makeText(this, "尚未登入", Toast.LENGTH_SHORT).show();
        }

        // Finishing here keeps this activity off the back stack, whatever the login state.
        this.finish();
    }
}
