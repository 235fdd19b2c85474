package app.payment;

/**
 * The animation of a newly loaded resource, as the targets that are not views
 * ({@link SimpleTarget}, {@link FutureTarget}) receive it.
 */
public interface ResourceAnimation<R> extends ResourceCallback<R> {
}
