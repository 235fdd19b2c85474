package app.payment;

import android.os.Bundle;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * The transfer screen of the mine tab (ProfileFragment, request 228, whose result opens a chat room). It shows its title and what to choose.
 */
public class PaymentSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_message);
        setToolbarTitle(R.string.transfer_select_title);
        ((TextView) findViewById(R.id.screen_message)).setText(R.string.transfer_select_message);
    }
}
