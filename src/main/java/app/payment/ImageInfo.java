/*
 * Reads the pixel size of a drawable resource without decoding its pixels and bundles it, with a
 * path and the resource id, into an immutable value. forResource returns null for a null path or
 * when any step throws.
 */
package app.payment;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class ImageInfo {
    private ImageInfo(String localPath, int resourceId, int width, int height) {
        this.path = localPath;
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
    }

    /**
     * The resource id comes from ResourceHelper.getResourceId using the context alone; imagePath
     * is only stored on the result.
     */
    public static ImageInfo forResource(final Context context, final String imagePath) {
        if (imagePath == null) {
            return null;
        }

        ImageInfo inst = null;

        try {
            final int resourceId = ResourceHelper.getResourceId(context);

            CrashReporter.reportImageState();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource allocates no bitmap and only fills
            // outWidth and outHeight in options.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(context.getResources(), resourceId, options);

            inst = new ImageInfo(imagePath, resourceId, options.outWidth, options.outHeight);
        } catch (Exception ignored) {
            CrashReporter.reportImageState();
        }

        return inst;
    }

    public final String path;
    public final int resourceId;
    public final int width;
    public final int height;
}
