/*
 * Collects the options of one image load in a chained builder and turns them into a LoadRequest
 * tied to a target. into(ImageView) picks a target from the transcode class and passes it to
 * into(Target), which clears and removes the target's earlier request, registers the target with
 * the lifecycle and runs the new request through the request manager. The LoadRequest waits for a
 * size, builds a cache key and a DecodeRequest from the load provider, and hands the work to the
 * loader with itself as the callback. The request keeps a reference to this builder and reads its
 * fields when it begins and when it gets its size, so changing the builder after into() can still
 * change a request that has no size yet.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * The options of one image load, chained before into(): the model, placeholders, listener,
 * animation, size, disk cache strategy and transformation. into() builds the request, ties it to
 * the target and starts it unless the screen is stopped.
 *
 * @param <ModelType> what is loaded (a URL string, a file, a Uri...)
 * @param <DataType> what the model loader opens (a stream, or stream and file descriptor)
 * @param <ResourceType> what the data decodes into
 * @param <TranscodeType> what the target receives
 */
public class RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> {
    public final BitmapUtil glide;
    protected final Context context;
    protected final Class<ModelType> modelClass;
    protected final Class<TranscodeType> transcodeClass;
    protected final ImageRequestManager requestManager;
    private final Resources2.CachedLoadProvider<ModelType, DataType, ResourceType, TranscodeType> loadProvider;
    private ModelType model;
    private boolean isModelSet;
    /**
     * The signature goes into the cache key next to the fetcher id and the size, so the same model
     * with another signature gets another key.
     */
    private FileCache.CacheKey signature = EmptyDigestUpdater.getInstance();
    private int placeholderId;
    private int errorId;
    private Paginator<? super ModelType, TranscodeType> requestListener;
    private RequestFactory<TranscodeType> animationFactory = NeverMatch.getFactory();
    /**
     * Both sizes start at -1, meaning no override; begin uses them only when both are above 0, so
     * override(200, 0) still asks the target for its size.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    /**
     * Passed unchanged to each DecodeRequest this builder creates.
     */
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESULT;
    private AssetLoaderBase.TransformationFactory<ResourceType> transformation;
    /**
     * Passed to the loader with every load; skipMemoryCache(true) turns it off.
     */
    private boolean isCacheable = true;
    /**
     * Only the ordinal reaches the DecodeRequest and the loader, so the order of the Priority
     * constants decides the number the load runs with.
     */
    private Priority priority = Priority.NORMAL;

    RequestBuilder(Context context, Class<ModelType> modelClass,
            LoadProvider<ModelType, DataType, ResourceType, TranscodeType> loadProvider,
            Class<TranscodeType> transcodeClass, BitmapUtil glide, ImageRequestManager requestManager) {
        this.context = context;
        this.modelClass = modelClass;
        this.transcodeClass = transcodeClass;
        this.glide = glide;
        this.requestManager = requestManager;
        // The wrapper lets decoder() and sourceEncoder() set fields on it; with no provider it
        // stays null, decoder() and sourceEncoder() do nothing, and every request ends in "Failed
        // to load model" once it has a size.
        this.loadProvider = loadProvider != null ? new Resources2.CachedLoadProvider<>(loadProvider) : null;
    }

    /**
     * A builder with another load provider that starts from the options of other: its model,
     * signature, disk cache strategy and memory caching.
     */
    RequestBuilder(LoadProvider<ModelType, DataType, ResourceType, TranscodeType> loadProvider,
            Class<TranscodeType> transcodeClass, RequestBuilder<ModelType, ?, ?, ?> other) {
        // Only the model, signature, disk cache strategy and memory caching are copied;
        // placeholder, error, listener, animation, override size, transformation and priority
        // start again at their defaults.
        this(other.context, other.modelClass, loadProvider, transcodeClass, other.glide, other.requestManager);
        this.model = other.model;
        this.isModelSet = other.isModelSet;
        this.signature = other.signature;
        this.diskCacheStrategy = other.diskCacheStrategy;
        this.isCacheable = other.isCacheable;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> load(ModelType model) {
        this.model = model;
        // The flag is kept apart from the model so that load(null) still counts as set: into()
        // accepts it, and the request then fails in begin through onError(null).
        this.isModelSet = true;
        return this;
    }

    /**
     * An id of 0 or less means no placeholder, because placeholder() only loads ids above 0.
     */
    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> error(int resourceId) {
        this.errorId = resourceId;
        return this;
    }

    /**
     * The listener hears of failures through hasNext and of results through isLoading; returning
     * true means it has shown the outcome itself.
     */
    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> listener(
            Paginator<? super ModelType, TranscodeType> requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> dontAnimate() {
        // Resets to the same factory the field starts with.
        this.animationFactory = NeverMatch.getFactory();
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> animate(RequestFactory<TranscodeType> factory) {
        this.animationFactory = factory;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> skipMemoryCache(boolean skip) {
        this.isCacheable = !skip;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> override(int width, int height) {
        // Used only when both values are above 0; otherwise the target's own size is used.
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> signature(FileCache.CacheKey signature) {
        this.signature = signature;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> transform(
            AssetLoaderBase.TransformationFactory<ResourceType> transformation) {
        this.transformation = transformation;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> decoder(Codec<DataType, ResourceType> decoder) {
        if (loadProvider != null) {
            loadProvider.cacheDecoder = decoder;
        }
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> sourceEncoder(StreamEncoder<DataType> encoder) {
        if (loadProvider != null) {
            loadProvider.sourceDecoder = encoder;
        }
        return this;
    }

    /**
     * Shows the result in the view, through the target that fits what is loaded.
     */
    @SuppressWarnings("unchecked")
    public Target<TranscodeType> into(ImageView view) {
        ImageCacheCleaner.clean();
        if (view == null) {
            throw new IllegalArgumentException("You must pass in a non null View");
        }
        Target<?> target;
        // Bitmap must match exactly, while the drawable checks accept subclasses; AnimatedDrawable
        // is tested before Drawable, so a class that passes both gets a DrawableImageTarget.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new BitmapTarget(view);
        } else if (AnimatedDrawable.class.isAssignableFrom(transcodeClass)) {
            target = new DrawableImageTarget(view);
        } else if (Drawable.class.isAssignableFrom(transcodeClass)) {
            target = new DrawableTarget(view);
        } else {
            throw new IllegalArgumentException("Unhandled class: " + transcodeClass + ", try .as*(Class).transcode(ResourceTranscoder)");
        }
        // The cast holds because the branch taken above matched the target to transcodeClass.
        return into((Target<TranscodeType>) target);
    }

    /**
     * Replaces the target's previous request, if any, with a new one and starts it.
     */
    public <Y extends Target<TranscodeType>> Y into(Y target) {
        ImageCacheCleaner.clean();
        if (target == null) {
            throw new IllegalArgumentException("You must pass in a non null Target");
        }
        if (!isModelSet) {
            throw new IllegalArgumentException("You must first set a model (try #load())");
        }
        // Clearing the previous request cancels its load and releases its resource before the new
        // one is set, so the old load no longer reaches this target.
        Request2 previous = target.getRequest();
        if (previous != null) {
            previous.clear();
            requestManager.removeRequest(previous);
        }
        Request2 request = new LoadRequest<>(this, target);
        target.setRequest(request);
        requestManager.lifecycle.addLifecycleListener(target);
        requestManager.runRequest(request);
        return target;
    }

    /**
     * A future of the result at the given size (0 or less: the size of the source), for use off
     * the main thread.
     */
    public ResourceFuture<ModelType, TranscodeType> into(int width, int height) {
        final ResourceFuture<ModelType, TranscodeType> target =
                new ResourceFuture<>(new Handler(Looper.getMainLooper()), width, height);
        // into(Target) runs later on the main looper, so this method can be called from any
        // thread; a future cancelled before the posted task runs never gets a request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!target.isCancelled()) {
                    into(target);
                }
            }
        });
        return target;
    }

    /**
     * The request of one target, from waiting for the target's size to showing the result.
     */
    static final class LoadRequest<A, T, Z, R> implements Request2, DimensionListener, ResultCallback3 {
        /**
         * isRunning counts RUNNING and WAITING_FOR_SIZE, and isCancelled counts CANCELLED and
         * CLEARED.
         */
        private enum Status { PENDING, WAITING_FOR_SIZE, RUNNING, COMPLETE, FAILED, CANCELLED, CLEARED, PAUSED }

        private final RequestBuilder<A, T, Z, R> options;
        private final Target<R> target;
        private Status status = Status.PENDING;
        /**
         * Set only while a load is under way and set back to null by every callback and by cancel,
         * which uses it to detach this request.
         */
        private BitmapUtil.LoadJob loadJob;
        /**
         * Held only after a successful result, so clear() can release it.
         */
        private NumberKeyView.Recyclable<?> resource;

        LoadRequest(RequestBuilder<A, T, Z, R> options, Target<R> target) {
            this.options = options;
            this.target = target;
        }

        private Drawable placeholder() {
            return options.placeholderId > 0 ? options.context.getResources().getDrawable(options.placeholderId) : null;
        }

        @Override
        public void begin() {
            // A null model fails at once with a null exception: status becomes FAILED and the
            // target gets the error drawable unless the listener handles it.
            if (options.model == null) {
                onError(null);
                return;
            }
            status = Status.WAITING_FOR_SIZE;
            // With an override the size callback runs at once and the load starts inside begin;
            // otherwise the target reports its size now or later.
            if (options.overrideWidth > 0 && options.overrideHeight > 0) {
                onDimensionChanged(options.overrideWidth, options.overrideHeight);
            } else {
                target.getSize(this);
            }
            // The placeholder is shown only if the calls above left the request running or
            // waiting; when they already failed or completed, it would cover the error or the
            // result.
            if (status == Status.RUNNING || status == Status.WAITING_FOR_SIZE) {
                target.onLoadStarted(placeholder());
            }
        }

        @Override
        public void onDimensionChanged(int width, int height) {
            // Only the first size while waiting starts a load; later sizes, or sizes that arrive
            // after clear or pause, are ignored.
            if (status != Status.WAITING_FOR_SIZE) {
                return;
            }
            status = Status.RUNNING;
            LoadProvider<A, T, Z, R> provider = options.loadProvider;
            AssetLoaderBase.Fetcher<T> fetcher = provider != null
                    ? provider.getModelLoader().buildLoadData(options.model, width, height) : null;
            if (fetcher == null) {
                onError(new Exception("Failed to load model: '" + options.model + "'"));
                return;
            }
            // Every part that can change the decoded output goes into the key: fetcher id,
            // signature, size, decoders, encoders, transformation and transcoder.
            KeyFactory.Key key = new KeyFactory.Key(fetcher.getId(), options.signature, width, height,
                    provider.getCacheDecoder(), provider.getSourceDecoder(), options.transformation,
                    provider.getEncoder(), provider.getTranscoder(), provider.getSourceEncoder());
            DecodeRequest<T, Z, R> decodeRequest = new DecodeRequest<>(key, width, height, fetcher, provider,
                    options.transformation, provider.getTranscoder(), options.glide.getDiskCache(),
                    options.diskCacheStrategy, options.priority.ordinal());
            // The job is kept so that cancel() can remove this callback from it.
            loadJob = options.glide.load(decodeRequest, options.isCacheable, options.priority.ordinal(), this);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(NumberKeyView.Recyclable<?> result) {
            loadJob = null;
            // A null result, or a value of the wrong class (for example a Bitmap when
            // transcodeClass is Drawable), is released and reported as an error.
            Object received = result != null ? result.get() : null;
            if (received == null || !options.transcodeClass.isAssignableFrom(received.getClass())) {
                release(result);
                onError(new Exception("Expected to receive an object of " + options.transcodeClass
                        + " but instead got " + received));
                return;
            }
            // A result that arrives after clear or cancel is released and never reaches the
            // target.
            if (status == Status.CLEARED || status == Status.CANCELLED) {
                release(result);
                return;
            }
            status = Status.COMPLETE;
            resource = result;
            // A listener whose isLoading returns true takes over showing the result; the request
            // is still COMPLETE and keeps the resource.
            if (options.requestListener == null || !options.requestListener.isLoading()) {
                target.onResourceReady((R) received, options.animationFactory.createRequest(false, true));
            }
        }

        @Override
        public void onError(Exception e) {
            loadJob = null;
            status = Status.FAILED;
            // The error drawable falls back to the placeholder when errorId is 0 or less, and to
            // null when neither is set.
            if (options.requestListener == null || !options.requestListener.hasNext()) {
                Drawable error = options.errorId > 0
                        ? options.context.getResources().getDrawable(options.errorId) : null;
                target.onLoadFailed(e, error != null ? error : placeholder());
            }
        }

        private void release(NumberKeyView.Recyclable<?> result) {
            // Only ActiveResource results are released; any other kind is left alone.
            if (result instanceof BitmapUtil.ActiveResource) {
                ((BitmapUtil.ActiveResource<?>) result).release();
            }
        }

        private void cancel() {
            status = Status.CANCELLED;
            if (loadJob != null) {
                // Detaching the callback keeps a later result or error from reaching this request.
                loadJob.removeCallback(this);
                loadJob = null;
            }
        }

        @Override
        public void clear() {
            ImageCacheCleaner.clean();
            // A second clear returns here, so the target hears onLoadCleared only once per clear.
            if (status == Status.CLEARED) {
                return;
            }
            cancel();
            if (resource != null) {
                release(resource);
                resource = null;
            }
            target.onLoadCleared(placeholder());
            status = Status.CLEARED;
        }

        @Override
        public void pause() {
            // Pausing clears the request first, so the target shows the placeholder; the status
            // then becomes PAUSED, which isCancelled does not count, so a later clear runs again.
            clear();
            status = Status.PAUSED;
        }

        @Override
        public boolean isPaused() {
            return status == Status.PAUSED;
        }

        @Override
        public boolean isRunning() {
            return status == Status.RUNNING || status == Status.WAITING_FOR_SIZE;
        }

        @Override
        public boolean isComplete() {
            return status == Status.COMPLETE;
        }

        @Override
        public boolean isCancelled() {
            return status == Status.CANCELLED || status == Status.CLEARED;
        }

        @Override
        public boolean isFailed() {
            return status == Status.FAILED;
        }
    }
}
