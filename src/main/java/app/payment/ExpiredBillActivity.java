/*
 * Shows a dialog-styled notice about a bill. The close button finishes the screen with a custom
 * exit animation. When the launching intent carries a true "expired" extra, the title, message and
 * icon switch to the overdue-bill version; otherwise the layout's own content stays.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

// 逾期繳款對話框初始化
public class ExpiredBillActivity extends BaseActivity {

    private BottomButtonBar closeButton;
    private ImageView iconView;
    private TextView titleText;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the superclass's
        // onCreate runs.
        themeResId = R.style.Theme_PiDialog;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.akt_bill_expired_alert);
        initViews();

        closeButton = findViewById(R.id.bill_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that closing plays these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.no_motion, R.anim.close_alert_motion);
            }
        });

        iconView = findViewById(R.id.bill_icon);
        titleText = findViewById(R.id.bill_title);
        messageText = findViewById(R.id.bill_message);

        Intent intent = getIntent();
        // A missing extra defaults to false, which leaves the layout's own title, message and icon
        // in place.
        boolean expired = intent.getBooleanExtra("expired", false);

        if (expired) {
            titleText.setText("此繳費單已逾期");
            messageText.setText("此繳費單期限已過，恐無法繳款 \n如有任何問題請洽詢富邦產險服務專員。");

            iconView.setImageResource(R.drawable.ic_billdelay);
        }
    }
}
