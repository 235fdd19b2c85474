package app.payment;

/**
 * Interface that can be implemented to receive color change callbacks.
 */
public interface ColorCallback extends ViewPagerController {

    /**
     * Called with the new color to apply.
     */
    void setColor(int color);

}
