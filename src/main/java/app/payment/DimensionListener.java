package app.payment;

/**
 * Told the width and height a target wants, in pixels.
 */
public interface DimensionListener {
    void onDimensionChanged(int width, int height);
}
