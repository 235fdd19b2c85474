/*
 * Shows a paged guide and, on the next button, moves on: to ThirdWayActivity when a third-way
 * request came in the intent, otherwise to the dashboard. It forwards the binding flag and the
 * QR-code type and OTP, and it marks a first login once, using shared preferences. While a
 * third-way request is present, the activity is registered with PaymentSessionUtil from onCreate
 * until finish or onDestroy.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;
import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

public class ManualGuideActivity extends AppCompatActivity implements View.OnClickListener, OnNavigationListener
{
	private ViewPager mViewPager;
	private CirclePageIndicator pageIndicator;
	private Button nextButton;
	/**
	 * When non-null, this value decides the next screen and whether this activity takes part in
	 * PaymentSessionUtil.
	 */
	private TransacationRequestInfo thirdWayInfo = null;
	private String qrcodeType;
	private String qrcodeOtp;

	private boolean isUrlBinding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_guide);

		thirdWayInfo = this.getIntent().getParcelableExtra("third_way_info");
		qrcodeType = this.getIntent().getStringExtra("qrcode_type");
		qrcodeOtp = this.getIntent().getStringExtra("qrcode_otp");

		isUrlBinding = this.getIntent().getBooleanExtra("is_url_binding", false);

		if (thirdWayInfo != null) PaymentSessionUtil.add(this);

		// In debug builds, shows the request amount, or logs a stack trace when no third-way info
		// arrived.
		if (AppUtil.DEBUG)
		{
			if (thirdWayInfo != null)
			{
				Toast.makeText(this, getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, getClass().getSimpleName() + " : 無任何資料", Toast.LENGTH_SHORT).show();
				AppUtil.logStackTrace();
			}
		}
		nextButton = (Button)findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.VISIBLE);

		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The page indicator is always hidden on this screen.
		pageIndicator.setVisibility(View.GONE);

		PaymentVerifier.trackScreen(this, R.string.screen_manual_guide);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		SharedPreferences sppManual = this.getSharedPreferences("manual", Context.MODE_PRIVATE);
		// The preference defaults to true, so the first tap ever adds "first_login" and then
		// stores false. Later taps omit that extra.
		boolean isFirstLogin = sppManual.getBoolean("firstLogin", true);
		if (isFirstLogin) {
			intent.putExtra("first_login", "true");
			sppManual.edit().putBoolean("firstLogin", false).apply();
		}

		// Third-way info sends the user to ThirdWayActivity with that info; otherwise the user
		// goes to the dashboard.
		Class<?> cls = NewDashboardActivity.class;
		if (thirdWayInfo != null) {
			cls = ThirdWayActivity.class;
			intent.putExtra("third_way_info", thirdWayInfo);
		}
		if (isUrlBinding)
		{
			intent.putExtra("is_url_binding", true);
		}
		// The QR-code values are forwarded only as a pair. If either one is null, neither is
		// passed.
		if (qrcodeType != null && qrcodeOtp != null) {
			intent.putExtra("qrcode_type", qrcodeType);
			intent.putExtra("qrcode_otp", qrcodeOtp);
		}
		intent.setClass(this, cls);
		startActivity(intent);
		finish();
		// Called after finish so the slide animation applies to this transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void finish() {
		super.finish();
		// Deregistration is done both here and in onDestroy, so it also runs when the activity is
		// destroyed without finish.
		if (thirdWayInfo != null) PaymentSessionUtil.remove(this);
	}
	protected void onDestroy() {
		super.onDestroy();
		if (thirdWayInfo != null) PaymentSessionUtil.remove(this);
	}
}
