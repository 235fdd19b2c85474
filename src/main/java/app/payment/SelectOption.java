package app.payment;

/**
 * One entry of a list built from the server's data, such as a dashboard banner: its id and index,
 * a label, a value, a description and whether it is checked.
 */
public final class SelectOption {
    public String id;
    public int index;
    public String label;
    public String value;
    public String description;
    public boolean checked;
}
