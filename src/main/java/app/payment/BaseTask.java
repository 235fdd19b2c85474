package app.payment;

/**
 * The base of the app's background tasks that produce a value (CallableTask).
 */
public abstract class BaseTask {
}
