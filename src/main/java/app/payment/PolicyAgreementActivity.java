/*
 * Shows the service policy in a WebView and lets the user continue only after ticking the
 * agreement checkbox. onCreate reads the QR and URL-binding extras, clears all local database
 * tables and the WebView cache, then loads the policy page through a client that switches between
 * the loading, error and content layouts. The checkbox is given its handler once a page finishes
 * without error, and each tap flips agreed and enables or disables the next button. With agreed
 * set, the next button writes to encrypted preferences and opens LinkIdnoActivity with
 * thirdWayInfo and any forwarded extras, finishing this screen.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.quavazo.android.pi.R;

/**
 * @description 個人資訊保護條款頁面
 */
public class PolicyAgreementActivity extends BaseActivity implements OnNavigationListener {

    /**
     * Starts false, so the next button does nothing until the checkbox has been tapped an odd
     * number of times.
     */
    private boolean agreed = false;

    private String qrcodeType;
    private String qrcodeOtp;
    private boolean isUrlBinding = false;
    /**
     * Set by either error callback and cleared at each page start; for example, start sets false,
     * an error sets true, and the finish then shows the retry layout.
     */
    private boolean loadError = false;

    private ImageButton agreeCheckbox;
    private BottomButtonBar nextButton;
    private ScrollWebView webView;
    private LinearLayout successLayout;
    private LinearLayout loadingLayout;
    private TextView retryButton;

    @Override
    protected final int getPageType() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_policy_agreement;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy_agreement);

        initViews();
        initListeners();

        if (AppUtil.DEBUG) {
            if (thirdWayInfo != null) {
                Toast.makeText(this, getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getClass().getSimpleName() + " : " + "無任何資料", Toast.LENGTH_SHORT).show();
                AppUtil.logPageEvent();
            }
        }

        qrcodeType = this.getIntent().getStringExtra("qrcode_type");
        qrcodeOtp = this.getIntent().getStringExtra("qrcode_otp");
        // Defaults to false when the extra is absent.
        isUrlBinding = this.getIntent().getBooleanExtra("is_url_binding", false);

        successLayout = (LinearLayout) findViewById(R.id.layout_web_success);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);

        // Runs on every creation of this screen, before the policy page is loaded.
        PiDatabaseHelper.getInstance().clearAllTables();

        webView = (ScrollWebView) this.findViewById(R.id.scrollWebView);
        // Passing true also removes the disk cache, so the policy is fetched fresh.
        webView.clearCache(true);

        // Shows the policy page and toggles the agreement checkbox
        final class PolicyWebViewClient extends WebViewClient implements View.OnClickListener {

            /**
             * Resetting the flag on each start lets a retry succeed even after an earlier failed
             * load.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppUtil.logPageEvent();
                loadError = false;
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // On failure the WebView is hidden and the retry link reloads the same view; a new
                // retry listener replaces the old one on each failed finish.
                if (loadError) {
                    loadingLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    retryButton = (TextView) findViewById(R.id.textView_retry);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.reload();
                        }
                    });
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    // This is where the checkbox gets the client as its listener, so it responds
                    // only after a load has succeeded; setting it again on later loads just
                    // replaces the same handler.
                    agreeCheckbox.setOnClickListener(this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtil.logPageEvent();
                // Every link is loaded in this same WebView, and returning true keeps the system
                // from handling the navigation itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only marks the flag; the layouts switch later in onPageFinished.
                loadError = true;
            }

            @Override
            @SuppressLint("NewApi")
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load, and the flag then routes the finish to
                // the retry layout.
                super.onReceivedSslError(view, handler, error);
                loadError = true;
            }

            @Override
            public void onClick(View v) {
                // Each tap flips agreed; the image, the button text and the enabled state follow
                // the new value.
                agreed = !agreed;
                if (agreed) {
                    agreeCheckbox.setImageResource(R.drawable.ic_checkbox_after);
                    AppUtil.getInstance();
                    nextButton.setText("下一步");
                    nextButton.enable();
                } else {
                    agreeCheckbox.setImageResource(R.drawable.ic_checkbox_before);
                    AppUtil.getInstance();
                    nextButton.setText("請先閱讀並點選同意");
                    nextButton.disable();
                }
            }
        }
        webView.setWebViewClient(new PolicyWebViewClient());
        // Shows the spinner before the first load; onPageStarted shows it again on every later
        // load.
        loadingLayout.setVisibility(View.VISIBLE);
        webView.loadUrl("https://www.walletapp.example/service_policy.html");

        // Looked up after loadUrl, but WebView callbacks run on the main thread after onCreate
        // returns, so the field is set by the time onPageFinished uses it.
        agreeCheckbox = (ImageButton) findViewById(R.id.checkbox_agree_service_policy);

        nextButton = (BottomButtonBar) findViewById(R.id.btn_bottom);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored unless agreed, matching the disabled state the checkbox handler sets.
                if (agreed) {

                    AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                    // Writes the pair through encrypted preferences; apply runs only when an
                    // editor exists and saves asynchronously.
                    prefs.putString2("S0", "S6");
                    if (prefs.editor != null) {
                        prefs.editor.apply();
                    }

                    Intent intent = new Intent(PolicyAgreementActivity.this, LinkIdnoActivity.class);
                    intent.putExtra("third_way_info", thirdWayInfo);
                    // The QR extras are forwarded only as a pair; if either one is missing, both
                    // are dropped.
                    if (qrcodeType != null && qrcodeOtp != null) {
                        intent.putExtra("qrcode_type", qrcodeType);
                        intent.putExtra("qrcode_otp", qrcodeOtp);
                    }
                    if (isUrlBinding) {
                        intent.putExtra("is_url_binding", true);
                    }
                    startActivity(intent);
                    // Finishing keeps the user from returning to this screen with back from the
                    // next screen.
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }
}
