/*
 * Holds five positional booleans; only the second is private and mutable, with no accessor here,
 * while the other four are public and final.
 */
package app.payment;

public final class BooleanFlags {
    private boolean secondFlag;

    public final boolean firstFlag;
    public final boolean thirdFlag;
    public final boolean fourthFlag;
    public final boolean fifthFlag;

    public BooleanFlags(boolean a, boolean b, boolean c, boolean d, boolean e) {
        super();
        firstFlag = a;
        secondFlag = b;
        thirdFlag = c;
        fourthFlag = d;
        fifthFlag = e;
    }
}
