/*
 * Offers two exits from this screen. The QR code button goes back to LinkIdnoActivity, and the
 * next button goes forward to ChangeMobileActivity, but only while a toggle is on. onCreate reads
 * the qrcode_type, qrcode_otp and is_url_binding extras into fields. Both handlers forward those
 * extras along with the inherited thirdWayInfo, then finish this activity after starting the next
 * one.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class QrcodeOtpActivity extends BaseActivity implements OnNavigationListener {
    private BottomButtonBar nextButton, qrcodeButton;
    /**
     * Forwards the QR code pair only when both values are non-null, so this intent never carries
     * one without the other. is_url_binding is added only when true, so otherwise the receiver
     * gets no such extra at all.
     */
    private View.OnClickListener qrcodeClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Intent intent = new Intent(QrcodeOtpActivity.this, LinkIdnoActivity.class);
            intent.putExtra("third_way_info", QrcodeOtpActivity.this.thirdWayInfo);
            if (!(QrcodeOtpActivity.this.qrcodeType == null || QrcodeOtpActivity.this.qrcodeOtp == null)) {
                intent.putExtra("qrcode_type", QrcodeOtpActivity.this.qrcodeType);
                intent.putExtra("qrcode_otp", QrcodeOtpActivity.this.qrcodeOtp);
            }
            if (QrcodeOtpActivity.this.isUrlBinding) {
                intent.putExtra("is_url_binding", true);
            }
            QrcodeOtpActivity.this.startActivity(intent);
            QrcodeOtpActivity.this.finish();
            QrcodeOtpActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };
    /**
     * firstToggled and secondToggled are kept mutually exclusive. Turning either on clears the
     * other and enables the next button, and turning it off disables the button.
     */
    private boolean firstToggled = false;
    private View.OnClickListener firstToggleListener = new View.OnClickListener() {
        public final void onClick(View view) {
            QrcodeOtpActivity.this.firstToggled = !QrcodeOtpActivity.this.firstToggled;
            if (QrcodeOtpActivity.this.firstToggled) {
                QrcodeOtpActivity.this.secondToggled = false;
                QrcodeOtpActivity.this.nextButton.enable();
                return;
            }
            QrcodeOtpActivity.this.nextButton.disable();
        }
    };
    private boolean isUrlBinding;
    private String qrcodeOtp;
    private String qrcodeType;
    private boolean secondToggled = false;
    private TextView subtitleText, titleText;
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Intent intent = new Intent(QrcodeOtpActivity.this, ChangeMobileActivity.class);
            intent.putExtra("third_way_info", QrcodeOtpActivity.this.thirdWayInfo);
            if (!(QrcodeOtpActivity.this.qrcodeType == null || QrcodeOtpActivity.this.qrcodeOtp == null)) {
                intent.putExtra("qrcode_type", QrcodeOtpActivity.this.qrcodeType);
                intent.putExtra("qrcode_otp", QrcodeOtpActivity.this.qrcodeOtp);
            }
            if (QrcodeOtpActivity.this.isUrlBinding) {
                intent.putExtra("is_url_binding", true);
            }
            QrcodeOtpActivity.this.startActivity(intent);
            QrcodeOtpActivity.this.finish();
            // Uses the forward slide pair, the mirror of the QR code button's backward animation.
            QrcodeOtpActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };
    private LinearLayout toggleLayout;
    /**
     * Attached to the toggle layout in onCreate. Trace from both flags false: a tap sets
     * secondToggled true, clears firstToggled and enables next; a second tap sets it false and
     * disables next again.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        public final void onClick(View view) {
            QrcodeOtpActivity.this.secondToggled = !QrcodeOtpActivity.this.secondToggled;
            if (QrcodeOtpActivity.this.secondToggled) {
                QrcodeOtpActivity.this.firstToggled = false;
                QrcodeOtpActivity.this.nextButton.enable();
                return;
            }
            QrcodeOtpActivity.this.nextButton.disable();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_qrcode_otp;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_otp);
        setupHeader();
        setupNavigation();
        // When AppUtil.DEBUG is set, shows a toast with the class name and the thirdWayInfo money
        // value. If thirdWayInfo is null, it shows a no-data message and calls AppUtil.trace
        // instead.
        if (AppUtil.DEBUG) {
            if (this.thirdWayInfo != null) {
                Toast.makeText(this, getClass().getSimpleName() + " : " + this.thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getClass().getSimpleName() + " : 無任何資料", Toast.LENGTH_SHORT).show();
                AppUtil.trace();
            }
        }
        this.qrcodeType = getIntent().getStringExtra("qrcode_type");
        this.qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
        this.isUrlBinding = getIntent().getBooleanExtra("is_url_binding", false);
        this.subtitleText = (TextView) findViewById(R.id.qrcode_otp_subtitle_text);
        this.titleText = (TextView) findViewById(R.id.qrcode_otp_title_text);
        this.qrcodeButton = (BottomButtonBar) findViewById(R.id.qrcode_otp_qrcode_button);
        this.nextButton = (BottomButtonBar) findViewById(R.id.next_step_button);
        this.toggleLayout = (LinearLayout) findViewById(R.id.qrcode_otp_toggle_layout);
        // The next button starts disabled because neither toggle is on yet, and only the toggle
        // listeners call enable on it.
        this.nextButton.disable();
        this.toggleLayout.setOnClickListener(this.toggleListener);
        this.qrcodeButton.setOnClickListener(this.qrcodeClickListener);
        this.nextButton.setOnClickListener(this.nextClickListener);
    }

    @Override
    protected final int getPageType() {
        return 4;
    }
}
