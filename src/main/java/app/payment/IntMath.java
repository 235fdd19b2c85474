/*
 * Small int helpers that use Java's truncating division and remainder.
 */
package app.payment;

public final class IntMath {

    public static int divide(int p, int q) {
        return p / q;
    }

    public static int remainder(int x, int m) {
        return x % m;
    }

    public static int multiplyAdd(int a, int b, int x) {
        return a * x + b;
    }

    public static int previousIndex(int i, int size) {
        // Steps back one index cyclically. For example, size 5 and i 0 gives (0+4)%5 = 4.
        return (i + size - 1) % size;
    }
}
