package app.payment;

import java.util.List;

/**
 * One section of a grouped list: its key (a payment kind such as "balance" or "credit_card", or
 * a header title) and the items shown under it.
 */
public final class PaymentGroup<K, V> {
    public final K key;
    public final List<V> items;

    public PaymentGroup(K key, List<V> items) {
        this.key = key;
        this.items = items;
    }
}
