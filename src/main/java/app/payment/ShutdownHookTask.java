/*
 * Stops an executor from a shutdown hook. It requests an orderly shutdown and waits up to 2 units
 * of the given time unit. It forces shutdownNow if tasks are still running after the wait or if
 * the wait is interrupted, and logs on each path.
 */
package app.payment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class ShutdownHookTask extends PriorityRunnable {

    private String name;
    private ExecutorService service;
    private long timeout;
    private TimeUnit unit;

    ShutdownHookTask(String name, ExecutorService service, TimeUnit unit) {
        this.name = name;
        this.service = service;
        // The wait length is fixed at 2 and only the unit comes from the caller; for example,
        // SECONDS gives a two-second wait.
        timeout = 2;
        this.unit = unit;
    }

    @Override
    public final void onRun() {
        try {
            CrashReporter.log();
            this.service.shutdown();

            if(this.service.awaitTermination(timeout, unit)) {
                return;
            }

            CrashReporter.log();
            this.service.shutdownNow();
        }
        catch(InterruptedException e) {
            CrashReporter.log();
            Object[] logArgs = new Object[]{this.name};
            // An interrupt cuts the wait short and forces immediate shutdown of the executor.
            this.service.shutdownNow();
        }
    }
}
