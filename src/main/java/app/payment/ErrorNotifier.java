package app.payment;

import com.android.volley.VolleyError;

final class ErrorNotifier implements Runnable {
    private ApiRequest2 request;
    private String msg;

    ErrorNotifier(ApiRequest2 request, String msg) {
        this.request = request;
        this.msg = msg;

    }

    @Override
    public final void run() {
        if (request.getErrorListener() != null) {
            request.getErrorListener().onErrorResponse(new VolleyError(msg));
        }
    }
}
