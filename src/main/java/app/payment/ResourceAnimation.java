package app.payment;

/**
 * The animation of a newly loaded resource under its obfuscated name, kept as the code names it.
 */
public interface ResourceAnimation<R> extends ResourceCallback<R> {
}
