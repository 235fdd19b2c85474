package app.payment;

/**
 * The one process-wide holder that screens create, if it is missing, before they read the balance.
 */
public final class SharedHolder {

    public static SharedHolder instance;
}
