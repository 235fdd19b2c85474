package app.payment;

/**
 * An item that can be ordered and reports its priority.
 *
 * @param <T> Wildcard for implementing {@link Comparable}.
 */
public interface PriorityItem<T extends Object> extends Comparable<T> {

    /**
     * The priority is reported separately from compareTo, which implementers define.
     */
    Priority getPriority();

}
