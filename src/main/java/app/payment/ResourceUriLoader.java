/*
 * Turns an integer resource id model into an android.resource URI and delegates loading to a
 * wrapped URI loader with the same width and height. Ids that the resources cannot resolve give a
 * null fetcher.
 */
package app.payment;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

public class ResourceUriLoader<T> implements SizedLoader {

    private final Resources resources;
    private final SizedLoader<Uri, T> uriLoader;

    @Override
    public final AssetLoaderBase.Fetcher buildLoadData(Object model, int width, int height) {
        // The model must be an Integer; any other type fails the cast here.
        return loadResource((Integer) model, width, height);
    }

    public ResourceUriLoader(Context context, SizedLoader<Uri, T> uriLoader) {
        this(context.getResources(), uriLoader);
    }

    private ResourceUriLoader(Resources resources, SizedLoader<Uri, T> uriLoader) {
        this.resources = resources;
        this.uriLoader = uriLoader;
    }

    private AssetLoaderBase.Fetcher<T> loadResource(Integer resId, int width, int height) {
        Uri uri = null;

        try {
            uri = Uri.parse(new StringBuilder("android.resource://")
                    .append(resources.getResourcePackageName(resId.intValue())).append('/')
                    .append(resources.getResourceTypeName(resId.intValue())).append('/')
                    .append(resources.getResourceEntryName(resId.intValue())).toString());
        }catch(Resources.NotFoundException e) {
            // unknown resource ids yield no loader
        }

        // A failed lookup leaves uri null, so null is returned without calling the wrapped loader.
        return uri != null ? uriLoader.buildLoadData(uri, width, height) : null;
    }
}
