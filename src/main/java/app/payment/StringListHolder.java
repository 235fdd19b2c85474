/*
 * Holds a public mutable list of strings, empty at construction, that callers fill and read
 * directly.
 */
package app.payment;

import java.util.ArrayList;

public final class StringListHolder {

    public ArrayList<String> items = new ArrayList();

    public StringListHolder() {
    }
}
