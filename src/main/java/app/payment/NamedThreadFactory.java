/*
 * Creates threads from the default factory. Each thread wraps its task in a PriorityRunnable and
 * is named with the prefix followed by the next counter value.
 */
package app.payment;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {

    private String prefix;
    /**
     * The counter is passed in, so factories that share one AtomicLong draw distinct numbers.
     */
    private AtomicLong counter;

    public NamedThreadFactory(String prefix, AtomicLong counter) {
        this.prefix = prefix;
        this.counter = counter;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        Thread thread = Executors.defaultThreadFactory().newThread(new PriorityRunnable() {
            @Override
            public final void onRun() {
                runnable.run();
            }
        });
        // For example, with prefix worker- and the counter at 3, this thread is named worker-3 and
        // the counter moves to 4.
        thread.setName(new StringBuilder().append(this.prefix).append(this.counter.getAndIncrement()).toString());
        return thread;
    }
}
