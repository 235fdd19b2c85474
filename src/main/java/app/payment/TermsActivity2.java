/*
 * Shows a personal-data protection statement by loading a fixed web page into a WebView beneath a
 * toolbar, and makes the toolbar's up arrow act like the back button.
 */
package app.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * 個人資料保護聲明
 */
public class TermsActivity2 extends AppCompatActivity {
    private WebView termsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_terms);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This call only works after setSupportActionBar above, which makes the toolbar the
        // support action bar that it returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("個人資料保護聲明");

        termsView = findViewById(R.id.terms_webview);

        String url = "https://www.wallet.example/legal/wallet/payment_flow_service_policy.html";

        termsView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                // Routing up to onBackPressed closes this screen the same way the system back key
                // does.
                onBackPressed();
                // true 代表 已經消化掉 back click
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
