/*
 * Callback that reports either a loaded recyclable resource or an exception.
 */
package app.payment;

public interface ResultCallback3
{
    void onSuccess(NumberKeyView.Recyclable<?> resource);
    void onError(Exception e);
}
