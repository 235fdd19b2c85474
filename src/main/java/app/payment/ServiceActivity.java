package app.payment;

import android.os.Bundle;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * The donation service that the dashboard's donation entry opens. It shows its title and what it offers; its list and request are issue [11]'s.
 */
public class ServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_message);
        setToolbarTitle(R.string.donation_service_title);
        ((TextView) findViewById(R.id.screen_message)).setText(R.string.donation_service_message);
    }
}
