/*
 * Lets a background thread block for the result of an image load. The load reports into this
 * object as its target, and get waits on this object's monitor until onResourceLoaded, onFailed or
 * cancel calls notifyAll. The methods that change or read the state fields, and the wait itself,
 * run under that same lock. reportSize always reports the width and height given to the
 * constructor. Cancelling with interruption posts this object to the handler, whose run then
 * clears the kept request on the handler's thread.
 */
package app.payment;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ResourceFuture<T, R> implements FutureTarget<R>, Runnable {
    private static final Marker defaultMarker = new Marker();

    private final int width;

    private final int height;

    private final boolean isCacheable;

    private final Handler handler;

    private Request2 request;

    private boolean failed;

    private boolean resultReady;

    private boolean cancelled;

    private Exception exception;

    private R resource;
    private final Marker sentinel;

    public ResourceFuture(Handler handler, int i, int i2) {
        this(handler, i, i2, defaultMarker);
    }

    private ResourceFuture(Handler handler, int i, int i2, Marker sentinel) {
        this.handler = handler;
        this.width = i;
        this.height = i2;
        this.isCacheable = true;
        this.sentinel = sentinel;
    }

    @Override
    public final synchronized boolean cancel(boolean z) {
        boolean shouldAddCompletedCallback;
        // A repeated cancel returns true, and a cancel after a result has arrived returns false
        // and changes nothing. A failure does not count as done, so after onFailed a cancel
        // succeeds and a later get throws CancellationException.
        if (this.cancelled) {
            shouldAddCompletedCallback = true;
        } else {
            shouldAddCompletedCallback = !isDone();
            if (shouldAddCompletedCallback) {
                this.cancelled = true;
                if (z) {
                    // Posted so that run, which clears the request, executes on the handler's
                    // thread.
                    this.handler.post(this);
                }
                notifyAll();
            }
        }
        return shouldAddCompletedCallback;
    }

    @Override
    public final synchronized boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public final synchronized boolean isDone() {
        // A failure alone does not make this true.
        return this.cancelled || this.resultReady;
    }

    @Override
    public final R get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            // With no limit the wait has no deadline, so a TimeoutException here is turned into an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public final R get(long j, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        // The limit is converted to milliseconds, so 2 seconds becomes 2000. A limit of 0 or less
        // does not wait and throws TimeoutException when nothing is ready.
        return doGet(Long.valueOf(timeUnit.toMillis(j)));
    }

    @Override
    public final void reportSize(DimensionListener cb){
        cb.onDimensionChanged(this.width, this.height);
    }

    @Override
    public final void keepRequest(Request2 request) {
        this.request = request;
    }

    @Override
    public final Request2 keptRequest() {
        return this.request;
    }

    @Override
    public final void onCleared(Drawable placeholder) {
    }

    @Override
    public final void onStarted(Drawable placeholder) {
    }

    @Override
    public final synchronized void onFailed(Exception e, Drawable errorDrawable) {
        this.failed = true;
        this.exception = e;
        notifyAll();
    }

    @Override
    public final synchronized void onResourceLoaded(R resource, ResourceAnimation<? super R> glideAnimation) {
        this.resultReady = true;
        this.resource = resource;
        notifyAll();
    }

    private synchronized R doGet(Long l) throws InterruptedException, ExecutionException, TimeoutException {
        ImageCacheCleaner.assertBackgroundThread();
        // Before any wait, cancellation is checked first, then failure, then a ready result.
        if (this.cancelled) {
            throw new CancellationException();
        } else if (this.failed) {
            throw new ExecutionException(this.exception);
        } else if (this.resultReady) {
            return this.resource;
        } else {
            if (l == null) {
                // wait(0) has no time limit.
                wait(0L);
            } else if (l.longValue() > 0) {
                wait(l.longValue());
            }
            // Thread.interrupted also clears the thread's interrupt flag.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            } else if (this.failed) {
                throw new ExecutionException(this.exception);
            } else if (this.cancelled) {
                throw new CancellationException();
            } else if (!this.resultReady) {
                // Woke or timed out with no outcome, so it is reported as a timeout.
                throw new TimeoutException();
            } else {
                return this.resource;
            }
        }
    }

    @Override
    public final void run() {
        // Does nothing if no request was kept; cancel(false) afterwards does not post to the
        // handler again.
        if (this.request != null) {
            this.request.clear();
            cancel(false);
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }

    static final class Marker {
    }
}
