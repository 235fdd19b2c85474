package app.payment;

/**
 * The terms, policy and partner pages that many screens open: the app's in-app web page
 * (WebViewActivity) under the name those callers use, with the same extras ("connect_url",
 * "show_title", "term").
 */
public class TermsActivity extends WebViewActivity {
}
