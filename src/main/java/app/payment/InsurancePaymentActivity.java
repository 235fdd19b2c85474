/*
 * Shows an external insurance payment page in a WebView. The page is opened by POSTing the vehicle
 * and owner fields of an InsuranceQueryBillRow taken from the launching intent. The page reports
 * its bill back through a JavaScript bridge. That bridge accepts calls only while the WebView is
 * on an https page of the payment host, and then routes to an expired-bill screen or to payment
 * confirmation. The WebViewClient callbacks share loadFailed and currentPageUrl with the bridge,
 * and the confirmation result closes this screen.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URLEncoder;

import tw.com.quavazo.android.pi.rows.InsuranceQueryBillRow;

public class InsurancePaymentActivity extends BaseActivity {
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private boolean loadFailed = false;
	private String userEmail = "";
	private String insuredId = "";
	private String insuranceMethod = "";
	private String plateNum = "";
	private String sourceName = "";
	private String userPhone = "";
	private String vehicleType = "";
	private LinearLayout contentLayout;
	private LinearLayout loadingLayout;
	private TextView reloadButton;
	private InsuranceQueryBillRow insuranceQueryBill;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while the bridge method reads it
	 * on the WebView's JavaScript bridge thread.
	 */
	private volatile String currentPageUrl = null;
	/**
	 * Static and empty until onCreate assigns it, and while it is empty isPaymentOrigin rejects
	 * every URL.
	 */
	private static String paymentUrl = "";

	private static boolean isPaymentOrigin(String url) {
		if (url == null || paymentUrl == null || paymentUrl.length() == 0) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(paymentUrl);
		String baseHost = base.getHost();
		// Matches on https scheme and host only, ignoring path and port. Example: an https URL on
		// the payment host with any path passes, while the same host over http, or a null page
		// URL, fails.
		return baseHost != null
				&& "https".equalsIgnoreCase(page.getScheme())
				&& baseHost.equalsIgnoreCase(page.getHost());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_payment);
		setActionBarTitle("富邦產險");
		initToolbar();
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		loadingLayout = (LinearLayout)findViewById(R.id.loader_layout);
		webView = (WebView) findViewById(R.id.web_carpayment);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setInitialScale(1);
		final Activity mainActivity = this;
		// Only submitPaymentData carries @JavascriptInterface, so it is the one method page
		// scripts can call. init just returns the object so that it can be registered in one
		// expression.
		webView.addJavascriptInterface(new Object() {
			private InsurancePaymentActivity host;
			private Activity activity;
			
	        public Object init(InsurancePaymentActivity host, Activity activity) {
	        	this.host = host;
	        	this.activity = activity;
	            return this;
	        }
	        
			@JavascriptInterface
			public final void submitPaymentData(String payToken, String payAmount) {
				if (!isPaymentOrigin(currentPageUrl)) {
					return;
				}
				// Null, empty, blank or non-integer text leaves code at 0. Examples: " 1200 "
				// trims to 1200, while "12.5" throws, is logged and gives 0.
				int code = 0;
				try {
					if(payAmount != null && payAmount.equals("") == false) {
						code = Integer.valueOf(payAmount.trim()).intValue();
					}
				}catch(Exception ex) {
					code = 0;
					AppUtil.logError(ex.toString());
				}
				
				// Above 50000 the bill goes to the expired-bill screen and this activity ends.
				// Otherwise, including code 0, it goes to confirmation.
				if(code > 50000) {
					Intent goToExpiredBillActivity = new Intent(InsurancePaymentActivity.this, ExpiredBillActivity.class);
					startActivity(goToExpiredBillActivity);
					finish();
				}else {
					Intent goToPaymentConfirmActivity = new Intent(InsurancePaymentActivity.this, PaymentConfirmActivity.class);
					//Set insuranceQueryBill
					insuranceQueryBill.setBillToken(payToken);
					// The bill keeps the raw payAmount string while the money extra carries the
					// parsed integer, so "12.5" gives "12.5" on the bill and "0" as money.
					insuranceQueryBill.setBillAmount(payAmount);
					
					goToPaymentConfirmActivity.putExtra("money", String.valueOf(code));
					goToPaymentConfirmActivity.putExtra("insuranceQueryBill", insuranceQueryBill);
					
					// Request code 13 is matched in onActivityResult.
					startActivityForResult(goToPaymentConfirmActivity, 13);
				}
			}
		}.init(InsurancePaymentActivity.this, mainActivity), "fubon");
		
		paymentUrl = "https://b2c.518fb.com/ecmobile/car/carFastPayment.do";
		final InsurancePaymentActivity host = this;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// loadFailed was set by an error callback during this load, so the error panel
				// replaces the WebView. Its reload button restarts the page, and onPageStarted
				// clears the flag again.
				if(loadFailed) {
					loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
					reloadButton = (TextView)host.findViewById(R.id.reload_button); 
					reloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							view.reload();
						}
					});
				} else {
					loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				currentPageUrl = url;
				// Reset at each page start so that one failed load does not mark later ones.
				loadFailed  = false;
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadFailed = true;
			}

			@SuppressLint("NewApi")
			@Override
			public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				loadFailed = true;
			}

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation stays inside this WebView, and returning true stops the system
				// from handing the URL elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final void onProgressChanged(WebView view, int progressValue) {
				// The bar is shown while progress is below 100 and hidden at 100.
				if (progressValue < 100) {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
				progressBar.setProgress(progressValue);
			}

			@Override
			public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		try {
			// A missing extra, or any null field passed to URLEncoder.encode, throws here and ends
			// in the error dialog with no page loaded.
			insuranceQueryBill = (InsuranceQueryBillRow)getIntent().getSerializableExtra("insuranceQueryBill");
			
			//Get Data
			userEmail = insuranceQueryBill.getVehicleUserMail();
			insuredId = insuranceQueryBill.getVehicleUserId();
			insuranceMethod =  "2";
			plateNum = insuranceQueryBill.getVehicleNum();
			sourceName = "PI";
			userPhone = insuranceQueryBill.getVehicleUserPhone();
			vehicleType = insuranceQueryBill.getVehicleType();
			
			// Builds a form-urlencoded body of seven UTF-8 encoded fields for the POST.
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("email=");
			queryBuilder.append(URLEncoder.encode(userEmail, "UTF-8"));
			queryBuilder.append("&insuredID=");
			queryBuilder.append(URLEncoder.encode(insuredId, "UTF-8"));
			queryBuilder.append("&method=");
			queryBuilder.append(URLEncoder.encode(insuranceMethod, "UTF-8"));
			queryBuilder.append("&plateNum=");
			queryBuilder.append(URLEncoder.encode(plateNum, "UTF-8"));
			queryBuilder.append("&sourceName=");
			queryBuilder.append(URLEncoder.encode(sourceName, "UTF-8"));
			queryBuilder.append("&tel=");
			queryBuilder.append(URLEncoder.encode(userPhone, "UTF-8"));
			queryBuilder.append("&vehicleType=");
			queryBuilder.append(URLEncoder.encode(vehicleType, "UTF-8"));
			
			String httpQuery = queryBuilder.toString();
			webView.postUrl(paymentUrl, httpQuery.getBytes());
		} catch (Exception e) {
			ConfirmDialog dialog = new ConfirmDialog(this,"資料處理發生錯誤，請重新操作。");
			dialog.show();
			AppUtil.logError(e.toString());
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent();
		// Back always reports RESULT_OK with an empty intent, whatever the page did.
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 13:
			// A confirmation that ends with OK or cancel closes this screen, and any other result
			// code leaves the page open.
			switch (resultCode) {
			case Activity.RESULT_OK:
				finish();
				break;
			case Activity.RESULT_CANCELED:
				finish();
				break;
			}
			break;
		}
	}
}
