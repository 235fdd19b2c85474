package app.payment;

import java.util.List;

/**
 * One section of a grouped list: its type (a payment kind such as "balance" or "credit_card", or
 * a header title) and the items shown under it.
 */
public final class PaymentGroup<K, V> {
    public final K type;
    public final List<V> items;

    public PaymentGroup(K type, List<V> items) {
        this.type = type;
        this.items = items;
    }
}
