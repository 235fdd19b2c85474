package app.payment;

/**
 * Told by RotationTrackerListener each time the display's rotation changes.
 */
public interface RotationCallback {
    void onRotationChanged();
}
