package app.payment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the thumbnails of video files off the main thread. A finished thumbnail is kept in
 * {@link BitmapCache} and shown in the view only if the view's tag still names that file, so a
 * reused list row never shows another row's picture.
 */
public final class ThumbnailLoader {
    private static final ThumbnailLoader INSTANCE = new ThumbnailLoader();
    private final ExecutorService executor = Executors.newFixedThreadPool(2,
            new NamedThreadFactory("thumbnail-", new AtomicLong()));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Future<?>> pending = new HashMap<>();

    private ThumbnailLoader() {
    }

    public static ThumbnailLoader getInstance() {
        return INSTANCE;
    }

    public void load(final String path, final ImageView view) {
        cancel(path);
        final Future<?>[] self = new Future<?>[1];
        pending.put(path, self[0] = executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumbnail =
                        ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.get(path) == self[0]) {
                            pending.remove(path);
                        }
                        if (thumbnail == null) {
                            return;
                        }
                        if (BitmapCache.instance == null) {
                            BitmapCache.instance = new BitmapCache();
                        }
                        BitmapCache.instance.memoryCache.put(path, thumbnail);
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(thumbnail);
                        }
                    }
                });
            }
        }));
    }

    /**
     * Stops the load of the file, if one is waiting or running.
     */
    public void cancel(String path) {
        Future<?> task = pending.remove(path);
        if (task != null) {
            task.cancel(true);
        }
    }
}
