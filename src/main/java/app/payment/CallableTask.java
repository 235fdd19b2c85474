/*
 * Abstract base that joins BaseTask with Callable, so subclasses supply call() returning V.
 */
package app.payment;

import java.util.concurrent.Callable;

public abstract class CallableTask<V> extends BaseTask implements Callable<V> {

}
