/*
 * Mutable holder pairing a string tag and any value with an int position.
 */
package app.payment;

public final class TaggedPosition {
    public String tag;
    public Object value;
    public int position;
    public TaggedPosition(String tag, Object value, int position) {
        this.tag = tag;
        this.value = value;
        this.position = position;
    }
}
