/*
 * Turns a product-update request into a local broadcast by way of a queued background job:
 * enqueueProductUpdate puts an intent carrying the update action onto the JobIntentService queue,
 * and onHandleWork later checks that action and sends a different broadcast action through
 * LocalBroadcastManager, so only receivers in this app process hear it.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

/** Queues a product update and broadcasts it locally. */
public class ProductUpdateService extends JobIntentService {

	/**
	 * Enqueues the product update work instead of starting the service directly.
	 * */
	public static void enqueueProductUpdate(Context context) {
		Intent intent = new Intent(context, ProductUpdateService.class);
		intent.setAction("tw.com.quavazo.android.pi.TempProductService.action.PRODUCT_UPDATE");
		// The job id 1008 must be the same on every enqueue for this service class, since
		// JobIntentService ties one id to one service.
		enqueueWork(context, ProductUpdateService.class, 1008, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// Work intents with any other action are dropped without a broadcast.
		if ("tw.com.quavazo.android.pi.TempProductService.action.PRODUCT_UPDATE".equals(intent.getAction())) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_PRODUCT_UPDATE");
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}
}
