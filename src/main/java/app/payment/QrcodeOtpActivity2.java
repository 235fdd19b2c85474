/*
 * A screen on the QR code OTP path that offers two actions: going on to SMS verification or
 * opening a contact-support web page. It reads the QR code type, the OTP and a URL-binding flag
 * from its launching intent, forwards them to the SMS screen, and then finishes itself. A Volley
 * listener built in the constructor parses a nested JSON response and shows one of two confirm
 * dialogs.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

public class QrcodeOtpActivity2 extends BaseActivity implements OnNavigationListener {
    private BottomButtonBar thirdWayButton;
    private BottomButtonBar contactUsButton;
    private String qrcodeType;
    private String qrcodeOtp;
    private boolean isUrlBinding;
    /**
     * The listener reads a JSON string stored under response and parses it again. It shows a fixed
     * message when result is success and a string resource otherwise; a parse failure is reported
     * instead of shown.
     */
    private Response.Listener<JSONObject> responseListener;

    public QrcodeOtpActivity2() {
        super();
        this.isUrlBinding = false;
        // self is captured by the anonymous listener so that the dialogs get this activity as
        // their context.
        final QrcodeOtpActivity2 self = this;
        this.responseListener = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject volleyResponse) {
                try {
                    JSONObject responseData = new JSONObject(volleyResponse.getString("response"));
                    if("success".equals(responseData.getString("result"))) {
                        new ConfirmDialog(self, "客服將在 3 個工作天內與您聯繫進行驗證作業，謝謝！").show();
                    }else {
                        new ConfirmDialog(self, R.string.pi_qrcode_otp_24hour_limit_text).show();
                    }

                }catch(Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.PiAppTheme_Main;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pi_ac_qrcode_otp2);
        this.initViews();
        this.initData();
        // In debug builds only, a toast shows the class name with thirdWayInfo's money. When
        // thirdWayInfo is null, it shows a fixed text instead and a missing-data report is sent.
        if(AppUtil.DEBUG) {
            if(this.thirdWayInfo != null) {
                Toast.makeText(this, this.getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, this.getClass().getSimpleName() + " : " + "無任何資料", Toast.LENGTH_SHORT).show();
                AppUtil.reportMissingData();
            }
        }
        this.qrcodeType = this.getIntent().getStringExtra("qrcode_type");
        this.qrcodeOtp = this.getIntent().getStringExtra("qrcode_otp");
        // This defaults to false when the launching intent has no such extra.
        this.isUrlBinding = this.getIntent().getBooleanExtra("is_url_binding", false);
        this.thirdWayButton = (BottomButtonBar)this.findViewById(R.id.thirdway_button);
        // A new BottomButtonBar reports disabled with dimmed colors, so enable sets the active
        // colors and background and allows clicks.
        this.thirdWayButton.enable();
        final QrcodeOtpActivity2 self = this;
        this.thirdWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(self, SmsVerifyActivity.class);
                intent.putExtra("third_way_info", self.thirdWayInfo);
                // The OTP extras are forwarded only as a pair, when both were present in the
                // launching intent.
                if(self.qrcodeType != null && self.qrcodeOtp != null) {
                    intent.putExtra("qrcode_type", self.qrcodeType);
                    intent.putExtra("qrcode_otp", self.qrcodeOtp);
                }

                // The flag is added only when true, so an absent extra reads as false for
                // receivers that default to false.
                if(self.isUrlBinding) {
                    intent.putExtra("is_url_binding", true);
                }

                self.startActivity(intent);
                // This screen finishes before the transition override, so going back from the SMS
                // screen does not return here; the override applies the slide-in animation to the
                // switch.
                self.finish();
                self.overridePendingTransition(R.anim.pi_slide_left_in, R.anim.pi_no_change);
            }
        });
        this.contactUsButton = (BottomButtonBar)this.findViewById(R.id.contact_us_button);
        this.contactUsButton.enable();
        this.contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This opens a web view with a title and the contact URL with data=phone. Unlike
                // the other button, it leaves this screen open, and any failure is reported
                // instead of thrown.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("show_title", "聯絡客服變更手機");
                    intent.setClass(self, WebViewActivity.class);
                    intent.putExtra("connect_url", AppUtil.getApiUrl("/support/contact_us?data=phone"));
                    self.startActivity(intent);
                } catch(Exception e) {
                    AppUtil.reportException(e);
                }
            }
        });
    }

    @Override
    protected final int getPageType() {
        return 4;
    }
}
