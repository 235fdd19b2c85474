/*
 * Holds a capacity fixed at construction, 1 by default.
 */
package app.payment;

public final class Settings2 {
    private final int capacity;

    public Settings2() {
        this(1);
    }

    public Settings2(final int capacity1) {
        this.capacity = capacity1;
    }

}
