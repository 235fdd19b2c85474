package app.payment;

/**
 * Marks a screen that a partner app may start with a "third_way_info" extra. Such a screen is
 * kept in ListenerRegistry while it serves that request.
 */
public interface EmptyMarker {
}
