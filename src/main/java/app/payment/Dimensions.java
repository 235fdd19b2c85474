/*
 * Holds a key with a width and a height, all set only by the constructor.
 */
package app.payment;

final class Dimensions
{
    private String key;
    private int width;
    private int height;


    public Dimensions(String key, int width, int height)
    {
        this.key = key;
        this.width = width;
        this.height = height;
    }

}
