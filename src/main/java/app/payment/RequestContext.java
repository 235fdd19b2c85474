package app.payment;

import android.content.Context;

/**
 * The part of the app that a settings or report call is made for (SettingsFetcher, KitProvider,
 * PostApiRequest, PutRequest): it gives the call its Android context.
 */
public interface RequestContext {
    Context getContext();
}
