package io.fabric.sdk.android.services.network;

/**
 * Stand-in for io.fabric.sdk.android.services.network.HttpRequest (the Fabric SDK is not served).
 * The code names it only as the type that HttpRequestFactory returns and calls none of its
 * members, so it has none.
 */
public class HttpRequest {
}
