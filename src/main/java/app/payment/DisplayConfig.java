/*
 * A value holder whose only public values are quality and scale. The two width and height pairs
 * and the flag are stored with no accessor here. Note that scale is the third constructor argument
 * and quality the last.
 */
package app.payment;

public final class DisplayConfig {
    private int widthA;
    private int heightA;
    private boolean enabled;
    private int widthB;
    private int heightB;

    public final int quality;
    public final int scale;

    public DisplayConfig(final int a, final int b, final int scale2, final int c, final int d, final boolean e, final int quality) {
        super();
        this.widthA = a;
        this.heightA = b;
        this.scale = scale2;
        this.widthB = c;
        this.heightB = d;
        this.enabled = e;
        this.quality = quality;
    }


}
