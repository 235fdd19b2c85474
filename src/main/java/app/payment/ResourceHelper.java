package app.payment;

import android.content.Context;

/**
 * Looks up resources of the app itself.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * The resource id of the app's launcher icon, or 0 when the manifest names none.
     */
    public static int getResourceId(Context context) {
        return context.getApplicationContext().getApplicationInfo().icon;
    }
}
