/*
 * Runnable holding an upload request, which AvatarUploadRequest queues on its failure paths.
 */
package app.payment;

final class FlagResetTask implements Runnable {
	private AvatarUploadRequest request;

	FlagResetTask(AvatarUploadRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
	}

}
