package app.payment;

/**
 * Passes the request's errorCode to its callback. The code is read when this runs, not when it is
 * created.
 */
final class ErrorNotifier implements Runnable {
  private ApiRequest4 apiRequest;

  ErrorNotifier(ApiRequest4 apiRequest2) {
    this.apiRequest = apiRequest2;
  }

  @Override
  public final void run() {
    this.apiRequest.callback.onError(this.apiRequest.errorCode);
  }
}
