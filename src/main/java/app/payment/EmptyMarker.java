package app.payment;

/**
 * Marks the screens that take part in a payment handed over by a partner app (started with a
 * "third_way_info" extra): while such a screen runs it stays in ListenerRegistry.
 */
public interface EmptyMarker {
}
