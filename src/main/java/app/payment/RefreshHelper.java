package app.payment;

import android.content.Context;

/**
 * Reports a pull-to-refresh that a screen has started, as an analytics event named after the
 * screen.
 */
public final class RefreshHelper {

    private RefreshHelper() {
    }

    public static void onRefreshed(Context screen) {
        PaymentVerifier.trackEvent(screen, "Refresh", "Pull", screen.getClass().getSimpleName(), "");
    }
}
