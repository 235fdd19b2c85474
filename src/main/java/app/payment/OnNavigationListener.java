/*
 * Declares an empty listener interface with no methods to implement.
 */
package app.payment;

public interface OnNavigationListener {
}
