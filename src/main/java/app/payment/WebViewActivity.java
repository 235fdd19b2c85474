package app.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import tw.com.quavazo.android.pi.R;

/**
 * The app's in-app web page: loads "connect_url" under the title "show_title". With
 * "exchange_token" the token is posted to the page (a partner's sign-in); with "term" an agree
 * button returns RESULT_OK; with "expected_needle" the screen returns RESULT_OK with the page's
 * address as soon as a page whose address contains the needle starts loading (a binding result).
 * With "parameters" (a card issuer's 3-D Secure page) they are posted to the page, and the screen
 * returns when the issuer sends the browser back: RESULT_OK for "result=success", else
 * RESULT_CANCELED with the address's "err_code".
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;

    /** Terms and service pages are opened before sign-in as well. */
    @Override
    protected int getPageType() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("show_title");
        setToolbarTitle(title == null ? "" : title);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        final String needle = getIntent().getStringExtra("expected_needle");
        final String parameters = getIntent().getStringExtra("parameters");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (needle != null && !needle.isEmpty() && url.contains(needle)) {
                    setResult(RESULT_OK, new Intent().putExtra("url", url));
                    finish();
                } else if (parameters != null) {
                    Uri page = Uri.parse(url);
                    if ("success".equals(page.getQueryParameter("result"))) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (page.getQueryParameter("err_code") != null) {
                        setResult(RESULT_CANCELED, new Intent().putExtra("err_code", page.getQueryParameter("err_code")));
                        finish();
                    }
                }
            }
        });

        Button agreeButton = (Button) findViewById(R.id.web_agree_button);
        if (getIntent().getBooleanExtra("term", false)) {
            agreeButton.setVisibility(View.VISIBLE);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        String url = getIntent().getStringExtra("connect_url");
        String token = getIntent().getStringExtra("exchange_token");
        if (url == null) {
            return;
        }
        if (token != null) {
            webView.postUrl(url, ("token=" + Uri.encode(token)).getBytes());
        } else if (parameters != null) {
            webView.postUrl(url, parameters.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
