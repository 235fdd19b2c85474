/*
 * Two callbacks: onResult receives a PlanarYuvData value, and onDone takes no arguments.
 */
package app.payment;

public interface ProcessCallback {
	void onResult(PlanarYuvData result);
	void onDone();
}
