/*
 * Plays an animated image model frame by frame. Each frame is loaded as a Bitmap through the image
 * request chain and passed to a listener on the main thread. scheduleNextFrame advances
 * model.currentFrame, computes a due time from that frame's delay, and starts a FrameRequest load
 * with a fresh UuidKey signature. When the load finishes, FrameRequest posts message 1 at the due
 * time. MessageCallback then reports the frame, releases the previous one through message 2 and
 * schedules the next, and the scheduled flag keeps only one frame load pending at a time.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.security.MessageDigest;
import java.util.UUID;

final class FrameLoader {
    /**
     * While true, each arriving frame is released at once through message 2 instead of shown, and
     * scheduled is not cleared, so playback pauses.
     */
    boolean isWaiting;
    private final BitmapPoolFactory model;
    final Handler handler;
    /**
     * scheduleNextFrame does nothing unless this is true; nothing in this class sets it to true.
     */
    boolean running = false;
    /**
     * True from the moment a frame load is requested until that frame is handled; it keeps a
     * second load from being queued.
     */
    boolean scheduled = false;
    /**
     * Frame currently on screen; it is released through message 2 once a newer frame has been
     * reported.
     */
    FrameRequest displayedFrame;
    final FrameReadyListener listener;
    ChainedRequestBuilder<BitmapPoolFactory, BitmapPoolFactory, Bitmap, Bitmap> requestBuilder;

    public interface FrameReadyListener {
        void onFrameReady(int i);
    }

    private FrameLoader(FrameReadyListener listener, BitmapPoolFactory decoder, ChainedRequestBuilder<BitmapPoolFactory, BitmapPoolFactory, Bitmap, Bitmap> requestBuilder) {
        // Bound to the main looper, so onFrameReady and both message kinds run on the main thread.
        Handler messageHandler = new Handler(Looper.getMainLooper(), new MessageCallback((byte) 0));
        this.listener = listener;
        this.model = decoder;
        this.handler = messageHandler;
        this.requestBuilder = requestBuilder;
    }

    public FrameLoader(Context context, FrameReadyListener listener, BitmapPoolFactory model, int width, int height) {
        this(listener, model, createRequestBuilder(context, model, width, height));
    }

    // Builds the request that loads single frames of the model as bitmaps of the given size, without disk cache
    private static ChainedRequestBuilder<BitmapPoolFactory, BitmapPoolFactory, Bitmap, Bitmap> createRequestBuilder(Context context, BitmapPoolFactory model, int width, int height) {
        ForwardingBitmapPool bitmapPool = ImageLoader.get(context).bitmapPool;
        StyleAttrs frameDecoder = new StyleAttrs(bitmapPool);
        UrlModelLoader loader = new UrlModelLoader();
        Encoder sourceEncoder = EmptyEncoder.empty();
        ImageRequestManager requestManager = ImageLoader.requestManager(context);
        ImageRequestManager.LoaderBuilder loaderBuilder = requestManager.new LoaderBuilder(loader, BitmapPoolFactory.class);
        ImageRequestManager.LoaderBuilder.ModelOptions options = loaderBuilder.new ModelOptions(model);
        ChainedRequestBuilder requestBuilder = new ModelLoaderRequest(options.loaderBuilder.requestManager.context, options.loaderBuilder.requestManager.bitmapUtil, options.model, options.loaderBuilder.signatureKey, options.loaderBuilder.dataClass, Bitmap.class, options.loaderBuilder.requestManager);
        requestBuilder.load(options.requestListener);
        // Memory caching is skipped and disk caching is off, so each frame is decoded fresh at
        // width by height.
        return requestBuilder.sourceEncoder(sourceEncoder).decoder(frameDecoder).skipMemoryCache(true).diskCacheStrategy(DiskCacheMode.NONE).override(width, height);
    }

    final void scheduleNextFrame() {
        if (this.running && !this.scheduled) {
            this.scheduled = true;
            BitmapPoolFactory model = this.model;
            // Wraps after the last frame: with 10 frames, index 9 becomes 0.
            model.currentFrame = (model.currentFrame + 1) % model.header.frameCount;
            // Due time is the current uptime plus the new frame's delay, so uptime 5000 and delay
            // 100 give 5100; if the check fails, the offset is -1 and the frame is due at once.
            long targetTime = SystemClock.uptimeMillis() + (this.model.header.frameCount > 0 && this.model.currentFrame >= 0 ? this.model.getDelay(this.model.currentFrame) : -1);
            FrameRequest frameRequest = new FrameRequest(this.handler, this.model.currentFrame, targetTime);
            // A fresh random signature gives each frame request its own key, so no two frame loads
            // share a cache entry.
            this.requestBuilder.signature(new UuidKey()).into(frameRequest);
        }
    }

    final class MessageCallback implements Handler.Callback {
        private FrameLoader outer;

        private MessageCallback() {
            this.outer = FrameLoader.this;
        }

        MessageCallback(byte b) {
            this();
        }

        @Override
        public final boolean handleMessage(Message msg) {
            // Message 1 means a loaded frame has reached its due time.
            if (msg.what == 1) {
                FrameRequest frame = (FrameRequest) msg.obj;
                FrameLoader outer = this.outer;
                if (outer.isWaiting) {
                    outer.handler.obtainMessage(2, frame).sendToTarget();
                } else {
                    // The previous frame is released only after the listener has been told the new
                    // index.
                    FrameRequest previous = outer.displayedFrame;
                    outer.displayedFrame = frame;
                    outer.listener.onFrameReady(frame.index);
                    if (previous != null) {
                        outer.handler.obtainMessage(2, previous).sendToTarget();
                    }
                    // Cleared before scheduling so the guard in scheduleNextFrame lets the next
                    // load through.
                    outer.scheduled = false;
                    outer.scheduleNextFrame();
                }
                return true;
            } else if (msg.what != 2) {
                return false;
            } else {
                // Message 2 clears the request behind a frame that is no longer needed.
                ImageLoader.clear((FrameRequest) msg.obj);
                return false;
            }
        }
    }

    static final class FrameRequest extends SimpleTarget {
        Bitmap bitmap;

        final int index;

        private final Handler handler;

        private final long targetTime;

        @Override
        public final void onResourceLoaded(Object resource, ResourceAnimation previous) {

            bitmap = (Bitmap) resource;
            // Delivery waits until targetTime on the uptime clock, the same clock used to compute
            // it; a time already past is delivered at once.
            handler.sendMessageAtTime(this.handler.obtainMessage(1, this), this.targetTime);
        }

        public FrameRequest(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }
    }

    /**
     * Equal only to a key with the same UUID; updateDigest throws, so this key cannot be used
     * anywhere a digest is computed.
     */
    static final class UuidKey implements FileCache.CacheKey {

        private final UUID uuid ;

        public UuidKey() {
            this(UUID.randomUUID());
        }

        private UuidKey(UUID uuid) {

            this.uuid = uuid;
        }

        @Override
        public final boolean equals(Object o) {
            if (o instanceof UuidKey) {
                return ((UuidKey) o).uuid.equals(uuid);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return uuid.hashCode();
        }

        @Override
        public final void updateDigest(MessageDigest md) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
