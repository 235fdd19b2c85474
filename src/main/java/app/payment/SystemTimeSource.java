/*
 * Supplies the current time as wall-clock milliseconds since the Unix epoch.
 */
package app.payment;

public final class SystemTimeSource implements TimeSource {
    @Override
    public final long now() {
        return System.currentTimeMillis();
    }
}
