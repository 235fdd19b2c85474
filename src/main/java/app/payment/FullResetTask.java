/*
 * Runnable holding an upload request, which AvatarUploadRequest queues at network, parse and
 * failure points.
 */
package app.payment;

final class FullResetTask implements Runnable {
	private AvatarUploadRequest request;

	FullResetTask(AvatarUploadRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
	}

}
