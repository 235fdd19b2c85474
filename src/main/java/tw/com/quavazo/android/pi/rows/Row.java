/*
 * Base for rows: subclasses supply an id and a title, and a null id marks a row as not from the
 * database.
 */
package tw.com.quavazo.android.pi.rows;

public abstract class Row {
    abstract public String getId();

    public boolean isDbRow() {
        return (getId() != null);
    }

    public abstract String getTitle();

    /**
     * Uses hashCode, so the value is identity-based unless a subclass overrides it.
     */
    public int getUniqleId() {
        return hashCode();
    }

}
