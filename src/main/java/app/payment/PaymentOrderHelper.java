/*
 * Process-wide static store for the payment-method order and the default payment rows, with a
 * fixed fallback order of credit_card, balance, other.
 */
package app.payment;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.rows.DefaultPaymentRow;

public final class PaymentOrderHelper {
    /**
     * Filled by double-brace initialization, which creates an anonymous ArrayList subclass.
     */
    private final static List<String> defaultTypes = new ArrayList<String>() {{
        add("credit_card");
        add("balance");
        add("other");
    }};

    //type=>credit_card,balance,other
    private static List<String> paymentTypes = new ArrayList<String>();
    private static ArrayList<DefaultPaymentRow> defaultPayments = new ArrayList<DefaultPaymentRow>();

    /**
     * Returns the stored list itself, so changes made by a caller alter the shared state.
     */
    public static ArrayList<DefaultPaymentRow> getDefaultPayments() {
        return defaultPayments;
    }

    public static void setDefaultPayments(ArrayList<DefaultPaymentRow> defaultPayments) {
        PaymentOrderHelper.defaultPayments = defaultPayments;
    }

    public static List<String> getDefaultPaymentTypes() {
        return defaultTypes;
    }

    /**
     * An empty stored list counts as unset; for example, after setPaymentTypes(new ArrayList<>())
     * this returns the three defaults.
     */
    public static List<String> getPaymentTypes() {
        if (PaymentOrderHelper.paymentTypes.size() == 0)
            return defaultTypes;
        return PaymentOrderHelper.paymentTypes;
    }

    public static void setPaymentTypes(List<String> paymentTypes) {
        PaymentOrderHelper.paymentTypes = paymentTypes;
    }
}
