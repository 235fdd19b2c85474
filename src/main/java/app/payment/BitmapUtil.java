package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The image loader of the app, one per process: the registry of model loaders, the bitmap pool,
 * the memory and disk caches, and the engine that runs decodes on loader threads and hands the
 * results back on the main thread. Requests are built through the {@link ImageRequestManager} of a
 * screen ({@link #with(Context)}).
 */
public final class BitmapUtil {
    private static volatile BitmapUtil instance;

    public final LoadOptions registry;
    public final BitmapPool bitmapPool;
    public final ResourceLruCache memoryCache;
    public final TranscoderRegistry transcoderRegistry = new TranscoderRegistry();
    public final ConverterRegistry dataProviderRegistry = new ConverterRegistry();
    final Context context;
    final DecodeFormat decodeFormat = DecodeFormat.DEFAULT;
    private final DiskCacheFactory diskCacheFactory;
    private FileStore diskCache;
    private final ExecutorService diskCacheService;
    private final ExecutorService sourceService;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<FileCache.CacheKey, LoadJob> jobs = new HashMap<>();
    private final Map<FileCache.CacheKey, WeakReference<ActiveResource<?>>> activeResources = new HashMap<>();
    private boolean codecsRegistered;

    private BitmapUtil(Context context) {
        this.context = context.getApplicationContext();
        MemoryCacheSizeCalculator calculator = new MemoryCacheSizeCalculator(this.context);
        bitmapPool = new LruBitmapPool(calculator.bitmapPoolSize);
        memoryCache = new ResourceLruCache(calculator.memoryCacheSize);
        // A resource dropped from the memory cache is no longer shown anywhere, so its bitmap
        // can go back to the pool.
        memoryCache.setRemovalListener(new ResourceCache.RemovalListener() {
            @Override
            public void onResourceRemoved(NumberKeyView.Recyclable<?> resource) {
                resource.recycle();
            }
        });
        diskCacheFactory = new ImageDiskCacheFactory(this.context);
        diskCacheService = newExecutor("disk-cache-", 1);
        sourceService = newExecutor("source-", Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors())));
        registry = new LoadOptions(this.context);
        registry.register(File.class, ParcelFileDescriptor.class, new FileDescriptorLoader.Factory());
        registry.register(File.class, InputStream.class, new LoaderFactory<File, InputStream>() {
            @Override
            public SizedLoader<File, InputStream> create(Context context, LoadOptions factories) {
                return new FileLoaders.INModelLoader<InputStream>(factories.build(Uri.class, InputStream.class));
            }
        });
        registry.register(Integer.class, ParcelFileDescriptor.class, new UriFileDescriptorLoader.Factory());
        registry.register(Integer.class, InputStream.class, new LoaderFactory<Integer, InputStream>() {
            @Override
            public SizedLoader<Integer, InputStream> create(Context context, LoadOptions factories) {
                return new ResourceUriLoader<InputStream>(context, factories.build(Uri.class, InputStream.class));
            }
        });
        registry.register(String.class, ParcelFileDescriptor.class, new StringDescriptorLoader.Factory());
        registry.register(String.class, InputStream.class, new LoaderFactory<String, InputStream>() {
            @Override
            public SizedLoader<String, InputStream> create(Context context, LoadOptions factories) {
                return new StringLoaders.BaseUrlLoader<InputStream>(factories.build(Uri.class, InputStream.class));
            }
        });
        registry.register(Uri.class, ParcelFileDescriptor.class, new ParcelFileDescriptorLoader.Factory());
        registry.register(Uri.class, InputStream.class, new UriStreamLoader.Factory());
        registry.register(URL.class, InputStream.class, new UrlStreamLoader.Factory());
        registry.register(GlideUrl.class, InputStream.class, new CachedUrlLoader.CachedUrlLoaderFactory());
        registry.register(byte[].class, InputStream.class, new ByteArrayLoader.Factory());
    }

    private static ExecutorService newExecutor(String name, int threads) {
        // Higher priorities are taken from the queue first.
        return new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(11, (a, b) -> priorityOf(b) - priorityOf(a)),
                new NamedThreadFactory(name, new AtomicLong()));
    }

    private static int priorityOf(Runnable runnable) {
        return runnable instanceof Prioritized ? ((Prioritized) runnable).getPriority() : 0;
    }

    public static BitmapUtil get(Context context) {
        if (instance == null) {
            synchronized (BitmapUtil.class) {
                if (instance == null) {
                    instance = new BitmapUtil(context);
                }
            }
        }
        return instance;
    }

    public static BitmapUtil fromContext(Context context) {
        return get(context);
    }

    /**
     * The request manager of the screen the context belongs to; its loads pause and resume with
     * that screen.
     */
    public static ImageRequestManager with(Context context) {
        return FragmentUtil.getInstance().get(context);
    }

    public static ImageRequestManager loader(Context context) {
        return with(context);
    }

    public static ImageRequestManager getRequestManager(Context context) {
        return with(context);
    }

    /**
     * The loader of model class T into streams, or null when none is registered.
     */
    public static <T> SizedLoader<T, InputStream> getModelLoader(Class<T> modelClass, Context context) {
        return modelClass == null ? null : get(context).registry.build(modelClass, InputStream.class);
    }

    /**
     * The loader of model class T into file descriptors, or null when none is registered.
     */
    public static <T> SizedLoader<T, ParcelFileDescriptor> buildModelLoader(Class<T> modelClass, Context context) {
        return modelClass == null ? null : get(context).registry.build(modelClass, ParcelFileDescriptor.class);
    }

    /**
     * Cancels the load of the target and releases what it shows.
     */
    public static void clear(Target<?> target) {
        ImageCacheCleaner.clean();
        Request2 request = target.getRequest();
        if (request != null) {
            request.clear();
            target.setRequest(null);
        }
    }

    /**
     * Registers the decoders and transcoders the first time a request is built, so the
     * application can register model loaders at start without loading the drawable classes.
     */
    final synchronized void registerCodecs() {
        if (codecsRegistered) {
            return;
        }
        codecsRegistered = true;
        BitmapLoadProvider bitmapProvider = new BitmapLoadProvider(bitmapPool, decodeFormat);
        StreamAndFileLoaderFactory gifProvider = new StreamAndFileLoaderFactory(context, bitmapPool);
        dataProviderRegistry.converters.put(new TypePair(StreamDescriptorHolder.class, Bitmap.class), bitmapProvider);
        dataProviderRegistry.converters.put(new TypePair(InputStream.class, GifDrawable.class), gifProvider);
        dataProviderRegistry.converters.put(new TypePair(StreamDescriptorHolder.class, ResourceData.class),
                new PasswordRules(bitmapProvider, gifProvider, bitmapPool));
        dataProviderRegistry.converters.put(new TypePair(InputStream.class, File.class), new StreamFileLoaderFactory());
        Resources2 drawableTranscoder = new Resources2(context.getResources(), bitmapPool);
        transcoderRegistry.register(Bitmap.class, GlideBitmapDrawable.class, drawableTranscoder);
        transcoderRegistry.register(ResourceData.class, AnimatedDrawable.class, new PaymentVerifier(drawableTranscoder));
    }

    final synchronized FileStore getDiskCache() {
        if (diskCache == null) {
            diskCache = diskCacheFactory.build();
        }
        return diskCache;
    }

    /**
     * Starts or joins the load of the key; the callback hears of the result on the main thread.
     * Returns the job to cancel, or null when the result came from memory at once.
     */
    final LoadJob load(DecodeRequest<?, ?, ?> decodeRequest, boolean isMemoryCacheable, int priority,
            ResultCallback3 callback) {
        ImageCacheCleaner.clean();
        FileCache.CacheKey key = decodeRequest.cacheKey;
        if (isMemoryCacheable) {
            ActiveResource<?> active = activeOf(key);
            if (active == null) {
                NumberKeyView.Recyclable<?> cached = memoryCache.remove(key);
                if (cached != null) {
                    active = new ActiveResource<>(cached, true, key);
                    activeResources.put(key, new WeakReference<ActiveResource<?>>(active));
                }
            }
            if (active != null) {
                active.acquire();
                callback.onSuccess(active);
                return null;
            }
        }
        LoadJob job = jobs.get(key);
        if (job != null) {
            job.callbacks.add(callback);
            return job;
        }
        job = new LoadJob(key, isMemoryCacheable, decodeRequest);
        job.callbacks.add(callback);
        jobs.put(key, job);
        DecodeJob decodeJob = new DecodeJob(job, decodeRequest, priority);
        job.decodeJob = decodeJob;
        diskCacheService.execute(decodeJob);
        return job;
    }

    private ActiveResource<?> activeOf(FileCache.CacheKey key) {
        WeakReference<ActiveResource<?>> ref = activeResources.get(key);
        ActiveResource<?> active = ref != null ? ref.get() : null;
        if (ref != null && active == null) {
            activeResources.remove(key);
        }
        return active;
    }

    /**
     * Called when no target shows the resource any more: it goes into the memory cache, or back to
     * the pool when it may not be cached.
     */
    final void onResourceReleased(FileCache.CacheKey key, ActiveResource<?> resource) {
        ImageCacheCleaner.clean();
        activeResources.remove(key);
        if (resource.isCacheable) {
            memoryCache.put(key, resource.resource);
        } else {
            resource.resource.recycle();
        }
    }

    /**
     * The transcoders by resource class and shown class. Asking for a class into itself gives the
     * transcoder that changes nothing.
     */
    public static final class TranscoderRegistry {
        private final Map<TypePair, ResourceTranscoder<?, ?>> transcoders = new HashMap<>();

        public synchronized <Z, R> void register(Class<Z> decodedClass, Class<R> transcodedClass,
                ResourceTranscoder<Z, R> transcoder) {
            transcoders.put(new TypePair(decodedClass, transcodedClass), transcoder);
        }

        @SuppressWarnings("unchecked")
        public synchronized <Z, R> ResourceTranscoder<Z, R> get(Class<Z> decodedClass, Class<R> transcodedClass) {
            if (decodedClass.equals(transcodedClass)) {
                return (ResourceTranscoder<Z, R>) IdentityTransformation.get();
            }
            ResourceTranscoder<Z, R> result = (ResourceTranscoder<Z, R>) transcoders.get(new TypePair(decodedClass, transcodedClass));
            if (result == null) {
                throw new IllegalArgumentException("No transcoder registered for " + decodedClass + " and " + transcodedClass);
            }
            return result;
        }
    }

    /**
     * A resource while targets show it. Each target holds one count; at zero the resource is
     * handed back to the loader.
     */
    final class ActiveResource<Z> implements NumberKeyView.Recyclable<Z> {
        final NumberKeyView.Recyclable<Z> resource;
        final boolean isCacheable;
        private final FileCache.CacheKey key;
        private int acquired;
        private boolean recycled;

        ActiveResource(NumberKeyView.Recyclable<Z> resource, boolean isCacheable, FileCache.CacheKey key) {
            this.resource = resource;
            this.isCacheable = isCacheable;
            this.key = key;
        }

        void acquire() {
            if (recycled) {
                throw new IllegalStateException("Cannot acquire a recycled resource");
            }
            acquired++;
        }

        void release() {
            if (acquired <= 0) {
                throw new IllegalStateException("Cannot release a recycled or not yet acquired resource");
            }
            if (--acquired == 0) {
                onResourceReleased(key, this);
            }
        }

        @Override
        public Z get() {
            return resource.get();
        }

        @Override
        public int getSize() {
            return resource.getSize();
        }

        @Override
        public void recycle() {
            if (acquired > 0) {
                throw new IllegalStateException("Cannot recycle a resource while it is still acquired");
            }
            recycled = true;
            resource.recycle();
        }
    }

    /**
     * One running decode and the requests waiting for it. Results are passed on on the main
     * thread; a cancelled job recycles what it decoded.
     */
    final class LoadJob implements DecodeJob.DecodeJobCallback {
        final List<ResultCallback3> callbacks = new ArrayList<>();
        private final FileCache.CacheKey key;
        private final boolean isCacheable;
        private final DecodeRequest<?, ?, ?> decodeRequest;
        DecodeJob decodeJob;
        private boolean cancelled;

        LoadJob(FileCache.CacheKey key, boolean isCacheable, DecodeRequest<?, ?, ?> decodeRequest) {
            this.key = key;
            this.isCacheable = isCacheable;
            this.decodeRequest = decodeRequest;
        }

        /**
         * Removes the callback; the decode stops when no request waits for it any more.
         */
        void removeCallback(ResultCallback3 callback) {
            callbacks.remove(callback);
            if (callbacks.isEmpty() && !cancelled) {
                cancelled = true;
                decodeJob.cancelled = true;
                decodeRequest.cancel();
                jobs.remove(key);
            }
        }

        @Override
        public void onSuccess(final NumberKeyView.Recyclable<?> resource) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        resource.recycle();
                        return;
                    }
                    jobs.remove(key);
                    ActiveResource<?> active = new ActiveResource<>(resource, isCacheable, key);
                    // Held during delivery, so a request that clears at once cannot drop it to 0.
                    active.acquire();
                    if (isCacheable) {
                        activeResources.put(key, new WeakReference<ActiveResource<?>>(active));
                    }
                    for (ResultCallback3 callback : new ArrayList<>(callbacks)) {
                        active.acquire();
                        callback.onSuccess(active);
                    }
                    active.release();
                }
            });
        }

        @Override
        public void onError(final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    jobs.remove(key);
                    for (ResultCallback3 callback : new ArrayList<>(callbacks)) {
                        callback.onError(e);
                    }
                }
            });
        }

        @Override
        public void reschedule(DecodeJob job) {
            sourceService.execute(job);
        }
    }
}
