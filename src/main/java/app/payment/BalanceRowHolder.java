/*
 * Holds one shared, publicly writable BalanceRowHolder reference.
 */
package app.payment;

public final class BalanceRowHolder {
    public static BalanceRowHolder instance;
}
