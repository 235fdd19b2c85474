/*
 * Immutable holder for an alert's texts and flags: seven public final fields filled once by the
 * constructor and read directly, with no getters or checks, so null strings are kept as given.
 */
package app.payment;

public final class AlertInfo {
    public final String title;
    public final String message;
    public final String subtitle;
    public final boolean cancelable;
    public final String positiveLabel;
    public final boolean dismissOnTouch;
    public final String negativeLabel;

    /**
     * Arguments are positional, with strings and booleans interleaved, so every caller must keep
     * this exact order.
     */
    public AlertInfo(String title,
                     String message,
                     String subtitle,
                     boolean cancelable,
                     String positiveLabel,
                     boolean dismissOnTouch,
                     String negativeLabel) {
        this.title = title;
        this.message = message;
        this.subtitle = subtitle;
        this.cancelable = cancelable;
        this.positiveLabel = positiveLabel;
        this.dismissOnTouch = dismissOnTouch;
        this.negativeLabel = negativeLabel;
    }
}
