package app.payment;

/**
 * Payment settings that the amount keypad reads once. Nothing in the app marks an account as
 * fee-free, so transfers are charged their fee.
 */
public final class PaySettings {
    private static final PaySettings instance = new PaySettings();

    public static PaySettings getInstance() {
        return instance;
    }

    public static boolean isFeeFree() {
        return false;
    }
}
