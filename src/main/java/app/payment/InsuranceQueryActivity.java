package app.payment;

import android.os.Bundle;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * The insurance premium query that the insurance scanner's help opens. It shows its title and what to enter; the query itself is issue [16]'s.
 */
public class InsuranceQueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_message);
        setToolbarTitle(R.string.insurance_query_title);
        ((TextView) findViewById(R.id.screen_message)).setText(R.string.insurance_query_message);
    }
}
