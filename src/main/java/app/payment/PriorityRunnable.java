package app.payment;

/**
 * The lowered priority stays on the calling thread after run() returns.
 */
public abstract class PriorityRunnable implements Runnable {

    /**
     * Just calls {@link #onRun()} while applying {@link android.os.Process#THREAD_PRIORITY_BACKGROUND} as a priority.
     */
    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        onRun();
    }

    public abstract void onRun();
}
