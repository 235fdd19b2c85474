package app.payment;

/**
 * Receives the street address found for a location.
 */
public interface AddressView {
    void setAddress(String address);
}
