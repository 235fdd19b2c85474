/*
 * WebView subclass offering the three standard constructors and a setter that stores a
 * ScrollCallback; onScrollChanged only forwards to the WebView implementation.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

	private ScrollCallback scrollCallback;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnScrollChangedCallback(ScrollCallback scrollCallback) {
		this.scrollCallback = scrollCallback;
	}

	/**
	 * The single method takes no arguments, so a listener learns that scrolling happened but not
	 * the offsets.
	 */
	public static interface ScrollCallback {
		void onScroll();
	}
}
