/*
 * Downloads a GlideUrl with an OkHttp call, sending its headers, and returns the body as a stream
 * carrying the declared content length. loadData builds and runs the call synchronously and keeps
 * the call, body and stream in fields. cleanup closes what loadData left behind. call is volatile
 * and read once into a local, so cancel can stop the request from another thread.
 */
package app.payment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpDataFetcher implements AssetLoaderBase.Fetcher {
    private final Call.Factory callFactory;
    private volatile Call call;
    private InputStream stream;
    private ResponseBody responseBody;
    private final GlideUrl requestData;

    @Override
    public final Object loadData(int priority) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .url(requestData.toUrlString());

        for (Map.Entry<String, String> headerEntry : requestData.headers.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        this.call = this.callFactory.newCall(request);
        Response response = call.execute();
        this.responseBody = response.body();
        // The body is already stored, so cleanup still closes it after this throw.
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        } else {
            long contentLength = this.responseBody.contentLength();
            this.stream = new ContentLengthInputStream(this.responseBody.byteStream(), contentLength);
            return stream;
        }
    }

    @Override
    public final void cleanup() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
        }

        if (this.responseBody != null) {
            this.responseBody.close();
        }
    }

    @Override
    public final void cancel() {
        Call local = this.call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public final String getId() {
        // Prefers the original string form, falling back to the URL object's text.
        return requestData.stringUrl != null ? requestData.stringUrl : requestData.url.toString();
    }

    public OkHttpDataFetcher(Call.Factory callFactory, GlideUrl requestData) {
        this.callFactory = callFactory;
        this.requestData = requestData;
    }
}
