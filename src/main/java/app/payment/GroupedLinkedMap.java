package app.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 將多個值依鍵分組，並以雙向鏈結串列保存鍵的使用順序。
 * <p>
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
final class GroupedLinkedMap<K extends ScrollWebView.ScrollCallback, V> {
    /**
     * Sentinel with a null key. The list is circular: head.next is the most recently used entry
     * and head.prev the least.
     */
    private final LinkedEntry<K, V> head = new LinkedEntry<K, V>();
    /**
     * 將鍵對應到 LinkedEntry 實例。
     */
    private final Map<K, LinkedEntry<K, V>> keyToEntry = new HashMap<K, LinkedEntry<K, V>>();

    /**
     * Adds the value to the list of values for the given key.
     * <p>
     * @param key   The key to add the value for.
     * @param value The value to add.
     */
    public final void put(K key, V value) {
        // Keys are matched through HashMap, so equals and hashCode decide which entry a value
        // joins.
        LinkedEntry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new LinkedEntry<K, V>(key);

            // Links the new entry at the tail, the least recently used end.
            entry.prev.next = entry.next;
            // A fresh entry's links point to itself, so these two unlink steps change nothing.
            entry.next.prev = entry.prev;
            entry.prev = head.prev;
            entry.next = head;
            entry.next.prev = entry;
            entry.prev.next = entry;

            keyToEntry.put(key, entry);
        } else {
            // The stored entry keeps its original key object. onScroll() is called on the key
            // passed in.
            key.onScroll();
        }
        if (entry.values == null) {
            entry.values = new ArrayList<V>();
        }
        // put never moves an existing entry. Only get moves it to the front.
        entry.values.add(value);
    }

    /**
     * 移除並返回與指定鍵對應的最後一個值。
     * <p>
     *
     * @param key The key to retrieve the last value for.
     */
    public final V get(K key) {
        LinkedEntry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            // An unknown key still gets an empty entry. It appears in toString with count 0 until
            // removeLast drops it.
            entry = new LinkedEntry<K, V>(key);
            keyToEntry.put(key, entry);
        } else {
            key.onScroll();
        }

        // Make it the most recently used item.
        entry.prev.next = entry.next;
        entry.next.prev = entry.prev;
        entry.prev = head;
        entry.next = head.next;
        entry.next.prev = entry;
        entry.prev.next = entry;

        // Values come back last in, first out per key. An empty entry gives null.
        final int valueCount = entry.values != null ? entry.values.size() : 0;
        if (valueCount > 0) {
            return entry.values.remove(valueCount - 1);
        }

        return null;
    }

    /**
     * 從佇列尾端移除值。
     * <p>
     *
     * @return The removed value.
     */
    public final V removeLast() {
        // Walks from the tail toward head. Entries found empty are unlinked, dropped from the map
        // and have onScroll() called on their key.
        for (LinkedEntry<K, V> entry = head.prev; !entry.equals(head); entry = entry.prev) {
            final int valueCount = entry.values != null ? entry.values.size() : 0;
            final V removed = valueCount > 0 ? entry.values.remove(valueCount - 1) : null;
            if (removed != null) {
                return removed;
            } else {
                // 該記錄已沒有值，將它從列表與映射中移除。
                entry.prev.next = entry.next;
                entry.next.prev = entry.prev;
                keyToEntry.remove(entry.key);
                entry.key.onScroll();
            }
        }
        // Reached when no entry holds a value.
        return null;
    }

    /**
     * @return A  {@link String} representation of the entries added to this {@link GroupedLinkedMap}.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        LinkedEntry<K, V> entry = head.next;
        while (!entry.equals(head)) {
            hadAtLeastOneItem = true;
            sb.append('{').append(entry.key).append(':').append(entry.values != null ? entry.values.size() : 0).append("}, ");

            entry = entry.next;
        }
        if (hadAtLeastOneItem) {
            // Drops the trailing ", ". For example, "GroupedLinkedMap( {a:2}, {b:0} )".
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    /**
     * Starts linked to itself, so unlinking it before it joins the list is harmless.
     */
    static final class LinkedEntry<K, V> {
        final K key;
        List<V> values;

        /**
         * 前一個記錄，加入列表前指向自身。
         */
        LinkedEntry<K, V> prev = this;
        /**
         * 後一個記錄，加入列表前指向自身。
         */
        LinkedEntry<K, V> next = this;

        public LinkedEntry() {
            this(null);
        }

        /**
         * Constructs an entry for the given key. {@link #prev} and {@link #next}
         * initially point to this entry.
         * <p>
         * @param key 該記錄的鍵。
         */
        public LinkedEntry(K key) {
            this.key = key;
        }

    }
}
