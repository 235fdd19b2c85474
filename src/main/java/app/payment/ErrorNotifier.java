package app.payment;

import com.android.volley.VolleyError;

/**
 * Tells a request's listener that it failed. For an ApiRequest2 the error listener gets a
 * VolleyError with the given message. For an ApiRequest4 its callback gets the request's errorCode;
 * the code is read when this runs, not when it is created.
 */
final class ErrorNotifier implements Runnable {
    private ApiRequest2 request;
    private String msg;
    private ApiRequest4 apiRequest;

    ErrorNotifier(ApiRequest2 request, String msg) {
        this.request = request;
        this.msg = msg;

    }

    ErrorNotifier(ApiRequest4 apiRequest2) {
        this.apiRequest = apiRequest2;
    }

    @Override
    public final void run() {
        if (apiRequest != null) {
            this.apiRequest.callback.onError(this.apiRequest.errorCode);
            return;
        }
        if (request.getErrorListener() != null) {
            request.getErrorListener().onErrorResponse(new VolleyError(msg));
        }
    }
}
