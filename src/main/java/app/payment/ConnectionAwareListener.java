package app.payment;

/**
 * Marks the node that links the request-manager fragments of one screen, so that the fragments of
 * child screens can be found from their parent.
 */
public interface ConnectionAwareListener {
}
