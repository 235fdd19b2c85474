package app.payment;

/**
 * Failure gives only a message; success gives a type, uuid and message.
 */
public interface ResultCallback4 {
    void onError(String message);
    void onResult(int type, String uuid, String message);
}
