/*
 * Callback interface with a single method that receives a String value.
 */
package app.payment;

public interface RollOverListener {
    void onRollOver(String value);
}
