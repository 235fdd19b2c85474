/*
 * Lets a caller mark work finished, query that flag, and record an error.
 */
package app.payment;

public interface ReadyCheckable {
	public void setFinished(final boolean finished);

	public boolean isFinished();

	public void setError(final Throwable error);
}
