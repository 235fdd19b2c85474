/*
 * A callback for an operation that either completes or fails with an exception.
 */
package app.payment;

/**
 * 處理結果回呼
 * 
 * @param <T>
 */
public interface ResultCallback2<T> {
    /**
     * A single shared raw-typed instance that ignores both events.
     */
    ResultCallback2 NO_OP = new NoOpCallback();

    public void onFailure(Exception e);

    public void onComplete();

    static final class NoOpCallback implements ResultCallback2<Object> {
        private NoOpCallback() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onFailure(Exception e) {
        }
    }
}
