package app.payment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the image requests of one screen and follows its lifecycle: loads pause when the screen
 * stops, resume when it starts and are cleared when it is destroyed. The static methods look up
 * addresses through the platform geocoder.
 */
public final class ImageRequestManager implements LifecycleCallbacks {
    final Context context;
    public final BitmapUtil bitmapUtil;
    final TargetTracker requestTracker = new TargetTracker();
    final LifecycleHost lifecycle;

    public ImageRequestManager(Context context, LifecycleHost lifecycle) {
        this.context = context.getApplicationContext();
        this.bitmapUtil = BitmapUtil.get(context);
        this.lifecycle = lifecycle;
        // Lifecycle events are handled on the main thread, so a manager made elsewhere joins there.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            lifecycle.addLifecycleListener(this);
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageRequestManager.this.lifecycle.addLifecycleListener(ImageRequestManager.this);
                }
            });
        }
    }

    public static ImageRequestManager manager(Context context) {
        return BitmapUtil.with(context);
    }

    /**
     * A request for models of the class, loaded through the stream and file-descriptor loaders
     * registered for it.
     */
    public <T> ImageRequestBuilder<T> from(Class<T> modelClass) {
        SizedLoader<T, InputStream> streamLoader = BitmapUtil.getModelLoader(modelClass, context);
        SizedLoader<T, ParcelFileDescriptor> fileLoader = BitmapUtil.buildModelLoader(modelClass, context);
        if (modelClass != null && streamLoader == null && fileLoader == null) {
            throw new IllegalArgumentException("Unknown type " + modelClass + ". You must provide a Model of a type for"
                    + " which there is a registered ModelLoader");
        }
        return new ImageRequestBuilder<T>(modelClass, streamLoader, fileLoader, context, bitmapUtil, this);
    }

    public <T> ImageRequestBuilder<T> asType(Class<T> modelClass) {
        return from(modelClass);
    }

    public <T> ImageRequestBuilder<T> as(Class<T> modelClass) {
        return from(modelClass);
    }

    public <T> ImageRequestBuilder<T> forModel(Class<T> modelClass) {
        return from(modelClass);
    }

    public ImageRequestBuilder<String> load(String url) {
        return from(String.class).load(url);
    }

    /**
     * Starts every tracked request that is neither done nor running.
     */
    public void resumeRequests() {
        ImageCacheCleaner.clean();
        requestTracker.paused = false;
        for (Request2 request : new ArrayList<>(requestTracker.targets)) {
            if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
                request.begin();
            }
        }
        requestTracker.pendingTargets.clear();
    }

    /**
     * Pauses the running requests; they are kept as pending until resumed.
     */
    public void pauseRequests() {
        ImageCacheCleaner.clean();
        requestTracker.paused = true;
        for (Request2 request : new ArrayList<>(requestTracker.targets)) {
            if (request.isRunning()) {
                request.pause();
                requestTracker.pendingTargets.add(request);
            }
        }
    }

    /**
     * Tracks the request and starts it unless the screen is stopped.
     */
    final void runRequest(Request2 request) {
        requestTracker.targets.add(request);
        if (!requestTracker.paused) {
            request.begin();
        } else {
            requestTracker.pendingTargets.add(request);
        }
    }

    final void removeRequest(Request2 request) {
        requestTracker.targets.remove(request);
        requestTracker.pendingTargets.remove(request);
    }

    @Override
    public void onStart() {
        resumeRequests();
    }

    @Override
    public void onStop() {
        pauseRequests();
    }

    @Override
    public void onDestroy() {
        for (Request2 request : new ArrayList<>(requestTracker.targets)) {
            request.clear();
        }
        requestTracker.pendingTargets.clear();
    }

    /**
     * The first address the geocoder finds for the text, or null when it finds none or fails.
     */
    public static Address geocode(Context context, String locationName) {
        try {
            List<Address> found = new Geocoder(context).getFromLocationName(locationName, 1);
            return found != null && !found.isEmpty() ? found.get(0) : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static Address resolveAddress(Context context, String addressLine) {
        return geocode(context, addressLine);
    }

    /**
     * The first address line at the point, or "" when there is none or the lookup fails.
     */
    public static String reverseGeocode(Geocoder geocoder, double latitude, double longitude) {
        try {
            List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // no address for this point
        }
        return "";
    }

    /**
     * A request for models loaded by a given loader into data of a given class, such as the frames
     * of an animation.
     */
    public final class LoaderBuilder<A, T> {
        public final ImageRequestManager requestManager = ImageRequestManager.this;
        public final SizedLoader<A, T> signatureKey;
        public final Class<T> dataClass;

        public LoaderBuilder(SizedLoader<A, T> modelLoader, Class<T> dataClass) {
            this.signatureKey = modelLoader;
            this.dataClass = dataClass;
        }

        /**
         * The request for one model: model is the model's class and requestListener the model
         * itself.
         */
        public final class ModelOptions {
            public final LoaderBuilder<A, T> loaderBuilder = LoaderBuilder.this;
            public final Class<A> model;
            public final A requestListener;

            @SuppressWarnings("unchecked")
            public ModelOptions(A model) {
                this.requestListener = model;
                this.model = model != null ? (Class<A>) model.getClass() : null;
            }
        }
    }
}
