/*
 * Mutable holder for order and payment fields. Every string starts empty rather than null, payType
 * defaults to "N" and resultCode to 0.
 */
package app.payment;

public final class OrderInfo {
    public String partner_id ="";
    public String merchantId = "";
    public String orderId = "";
    public String amount ="";
    public String currency ="";
    public String itemName ="";
    public String notifyUrl ="";
    public String returnUrl ="";
    public String signature ="";
    public String payType = "N";
    public int resultCode;
}
