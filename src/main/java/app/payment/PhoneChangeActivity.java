/*
 * Shows the mobile number stored in the shared ProfileRow, or blank text when none is stored, and
 * offers two links. One replaces this screen with PhoneVerifyActivity; the other opens
 * WebViewActivity on the support contact page with a fixed title.
 */
package app.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class PhoneChangeActivity extends BaseActivity {

    private String phone = "";
    private TextView phoneText;
    private TextView changePhoneView;
    private TextView contactServiceView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees this page's value.
        DAMAGE_SCORE = R.string.page_phone_change;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_change);
        titleBar(R.string.text_phone_change);
        setupToolbar();
        setupNavigation();

        phoneText = (TextView) findViewById(R.id.text_phone);

        ProfileRow profileRow = ProfileRow.getInstance();

        phone = profileRow.getMobilePhone();

        if(phone != null) {
            phoneText.setText(phone);
        }else {
            phoneText.setText("");
        }

        changePhoneView = (TextView) findViewById(R.id.text_phone_change);
        changePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneChangeActivity.this, PhoneVerifyActivity.class);
                startActivity(intent);
                // Finished so back navigation from verification does not return here.
                finish();
                overridePendingTransition(R.anim.none, R.anim.slide_out_to_bottom);
            }
        });

        contactServiceView = (TextView) findViewById(R.id.text_contact_service);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched back on next.
        contactServiceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactServiceView.getPaint().setAntiAlias(true);
        contactServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No finish here, so closing the web page returns to this screen.
                Intent intent = new Intent();

                intent.putExtra("show_title", "聯絡客服變更手機");
                intent.setClass(PhoneChangeActivity.this, WebViewActivity.class);
                intent.putExtra("connect_url", AppUtil.getApiUrl("/support/contact_us?data=phone"));
                startActivity(intent);

            }
        });
    }

    @Override
    protected final int getPageType() {
        return 3;
    }
}
