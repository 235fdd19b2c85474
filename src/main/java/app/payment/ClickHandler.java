package app.payment;

/**
 * Handles a click that its caller passes on.
 */
public interface ClickHandler {
    void onClicked();
}
