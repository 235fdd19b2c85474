/*
 * Serializable holder carrying one public, mutable string value.
 */
package app.payment;

import java.io.Serializable;

public final class DataHolder implements Serializable {
    public String value;
}
