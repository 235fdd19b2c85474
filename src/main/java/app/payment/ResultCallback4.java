package app.payment;

/**
 * Success gives only the order id; anything else gives a type, code and order id.
 */
public interface ResultCallback4 {
    void onSuccess(String orderId);
    void onResult(int type, String uuid, String message);
}
