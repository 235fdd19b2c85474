package app.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The dashboard's store tab: the partner shops' web page. The dashboard loads it on the tab's
 * first visit (load) and reloads it from its toolbar (webView.reload()).
 */
public final class PartnersFragment extends Fragment {
    /** The partner shops' page, kept on the web site. */
    private static final String PARTNERS_PATH = "/partners";

    public WebView webView;
    private boolean loaded;

    public static PartnersFragment newInstance(Context context) {
        PartnersFragment fragment = new PartnersFragment();
        fragment.webView = new WebView(context);
        fragment.webView.setWebViewClient(new WebViewClient());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (webView == null) {
            webView = new WebView(inflater.getContext());
            webView.setWebViewClient(new WebViewClient());
        }
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        return webView;
    }

    /** Loads the page once; later visits show it as it was left. */
    public void load() {
        if (!loaded) {
            loaded = true;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(AppUtil.getWebUrl(PARTNERS_PATH));
        }
    }
}
