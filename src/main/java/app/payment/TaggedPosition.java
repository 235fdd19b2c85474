package app.payment;

public final class TaggedPosition {
    public String tag;
    public Object data;
    public int position;
    public TaggedPosition(String tag, Object data, int position) {
        this.tag = tag;
        this.data = data;
        this.position = position;
    }
}
