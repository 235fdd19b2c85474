/*
 * Declares one shared string constant, PLACEHOLDER, whose value is null.
 */
package app.payment;

public final class Constants {

    public static final String PLACEHOLDER = null;
}
