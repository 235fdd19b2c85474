/*
 * Runs one decode as a two-pass job. On the first run it tries the disk caches, first a transcoded
 * result and then a cached source. If neither yields a resource, it moves to the source stage and
 * asks the callback to reschedule it, and the next run decodes from the request's fetcher. A
 * success goes to onSuccess and a failed source decode goes to onError. A cancel seen after
 * decoding recycles the result instead of delivering it.
 */
package app.payment;

import android.util.Log;

import java.io.IOException;

public final class DecodeJob implements Runnable, Prioritized {

    private final DecodeJobCallback callback;
    public final DecodeRequest<?, ?, ?> decodeRequest;
    private final int priority;

    /**
     * This is volatile so that a cancel set from another thread is seen by the checks before and
     * after decoding.
     */
    public volatile boolean cancelled;
    /**
     * The stage starts at INITIALIZE, and only run moves it to SWITCH_TO_SOURCE, which makes the
     * next run skip the caches.
     */
    private Stage stage;

    public DecodeJob(DecodeJobCallback callback, DecodeRequest<?, ?, ?> decodeRequest, int priority) {
        this.callback = callback;
        this.decodeRequest = decodeRequest;
        this.stage = Stage.INITIALIZE;
        this.priority = priority;
    }

    @Override
    public final void run() {
        boolean loadedFromCache = false;
        if(cancelled) {
            return;
        }

        NumberKeyView.Recyclable decoded = null;
        Exception exception = null;

        try {
            // For example, on the first run with stage INITIALIZE, both caches miss and decoded is
            // null, so the stage becomes SWITCH_TO_SOURCE and the job is rescheduled. The second
            // run decodes from the fetcher and reports success or error.
            loadedFromCache = stage == Stage.INITIALIZE;
            if(loadedFromCache) {
                decoded = decodeCacheThenSource();
            }else {
                decoded = decodeRequest.decode(decodeRequest.getFetcher());
            }

        }catch(Exception e) {
            exception = e;
        }

        // Cancellation is checked again because a cancel may arrive during a long decode. The
        // resource is recycled here since no callback will take it.
        if(cancelled) {
            if(decoded != null) {
                decoded.recycle();
            }
            return;
        }

        if(decoded == null) {
            // A miss or exception in the cache stage is not reported as an error. Any exception is
            // dropped, and the source is tried on the rescheduled run.
            if(loadedFromCache) {
                stage = Stage.SWITCH_TO_SOURCE;
                callback.reschedule(this);
                return;
            }

            // The exception may be null here when the source decode returned null without
            // throwing.
            callback.onError(exception);
            return;
        }

        callback.onSuccess(decoded);
    }

    private NumberKeyView.Recyclable<?> decodeCacheThenSource() throws IOException {
        NumberKeyView.Recyclable decoded = null;

        // Any exception from the result cache is swallowed here, but an IOException from the
        // source cache propagates up to run.
        try {
            decoded = decodeResultFromCache();
        }catch(Exception e) {
            // a failed result-cache read falls back to the source cache
        }

        if(decoded == null) {
            decoded = decodeSourceFromCache();
        }

        return decoded;
    }

    private NumberKeyView.Recyclable<?> decodeResultFromCache() throws IOException {
        // When result caching is off, this returns null without reading the disk, and
        // decodeCacheThenSource then tries the source cache.
        if(!decodeRequest.options.cacheResult) {
            return null;
        }

        long startTime = TimeUtils.nowNanos();
        final DecodeRequest<?, ?, ?> request = decodeRequest;
        final KeyFactory.Key cacheKey = request.cacheKey;
        NumberKeyView.Recyclable resource = request.loadFromDiskCache(cacheKey);
        if(Log.isLoggable("DecodeJob", Log.VERBOSE)) {
            TimeUtils.elapsedMillis(startTime);
        }

        startTime = TimeUtils.nowNanos();
        // A cached result goes through the request's transcoder, and a miss stays null.
        NumberKeyView.Recyclable result = resource == null ? null : request.transcoder.transcode(resource);
        if(Log.isLoggable("DecodeJob", Log.VERBOSE)) {
            TimeUtils.elapsedMillis(startTime);
        }

        return result;
    }

    private NumberKeyView.Recyclable<?> decodeSourceFromCache() throws IOException {
        if(!decodeRequest.options.cacheSource) {
            return null;
        }

        long startTime = TimeUtils.nowNanos();
        final DecodeRequest<?, ?, ?> request = decodeRequest;
        KeyFactory.Key key = request.cacheKey;

        // the original key is built once and kept on the cache key
        if(key.originalKey == null) {
            key.originalKey = new KeyFactory.KeyImpl(key.id, key.signature);
        }

        // Source entries are read under the original key built from id and signature, while result
        // entries are read under the full cache key.
        NumberKeyView.Recyclable resource = request.loadFromDiskCache(key.originalKey);
        if(Log.isLoggable("DecodeJob", Log.VERBOSE)) {
            TimeUtils.elapsedMillis(startTime);
        }

        // On a miss the resource is null here and is still handed to decode.
        return request.decode(resource);
    }

    @Override
    public final int getPriority() {
        // For example, a job built with priority 5 reports 4.
        return this.priority - 1;
    }

    interface DecodeJobCallback extends ResultCallback3 {
        /**
         * This is called when the cache stage misses; run relies on a later run of the same job to
         * try the source.
         */
        void reschedule(DecodeJob job);
    }

    enum Stage {
        INITIALIZE,
        SWITCH_TO_SOURCE
    }
}
