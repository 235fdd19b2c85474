package app.payment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of model loaders: which {@link LoaderFactory} turns a model class (String, Uri,
 * File, GlideUrl, ...) into a loader of a data class (InputStream, ParcelFileDescriptor). Built
 * loaders are kept until the next registration. A model class without its own factory uses the
 * factory of a registered superclass or interface.
 */
public final class LoadOptions {
    private final Context context;
    private final Map<Class<?>, Map<Class<?>, LoaderFactory<?, ?>>> factories = new HashMap<>();
    private final Map<Class<?>, Map<Class<?>, SizedLoader<?, ?>>> builtLoaders = new HashMap<>();

    public LoadOptions(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Registers the factory for the pair and returns the one it replaces, or null. Loaders built
     * before are dropped, so later builds use the new factory.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T, Y> LoaderFactory<T, Y> register(Class<T> modelClass, Class<Y> resourceClass,
            LoaderFactory<T, Y> factory) {
        builtLoaders.clear();
        Map<Class<?>, LoaderFactory<?, ?>> byResource = factories.get(modelClass);
        if (byResource == null) {
            byResource = new HashMap<>();
            factories.put(modelClass, byResource);
        }
        return (LoaderFactory<T, Y>) byResource.put(resourceClass, factory);
    }

    /**
     * Returns the loader of the pair, or null when no factory fits. Factories may build the
     * loaders they wrap through this same method.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T, Y> SizedLoader<T, Y> build(Class<T> modelClass, Class<Y> resourceClass) {
        Map<Class<?>, SizedLoader<?, ?>> built = builtLoaders.get(modelClass);
        if (built != null && built.containsKey(resourceClass)) {
            return (SizedLoader<T, Y>) built.get(resourceClass);
        }
        LoaderFactory<T, Y> factory = findFactory(modelClass, resourceClass);
        SizedLoader<T, Y> loader = factory != null ? factory.create(context, this) : null;
        built = builtLoaders.get(modelClass);
        if (built == null) {
            built = new HashMap<>();
            builtLoaders.put(modelClass, built);
        }
        built.put(resourceClass, loader);
        return loader;
    }

    @SuppressWarnings("unchecked")
    private <T, Y> LoaderFactory<T, Y> findFactory(Class<T> modelClass, Class<Y> resourceClass) {
        Map<Class<?>, LoaderFactory<?, ?>> byResource = factories.get(modelClass);
        if (byResource != null && byResource.get(resourceClass) != null) {
            return (LoaderFactory<T, Y>) byResource.get(resourceClass);
        }
        for (Map.Entry<Class<?>, Map<Class<?>, LoaderFactory<?, ?>>> entry : factories.entrySet()) {
            if (entry.getKey().isAssignableFrom(modelClass) && entry.getValue().get(resourceClass) != null) {
                return (LoaderFactory<T, Y>) entry.getValue().get(resourceClass);
            }
        }
        return null;
    }
}
