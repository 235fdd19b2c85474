/*
 * Success callback for that basic-info request: each reply goes to a new thread running
 * AvatarSyncRunnable, so the parsing and the sync broadcast happen off the delivering thread.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class BasicInfoListener implements Response.Listener<JSONObject> {
    final IdentityActivity capturedActivity;
    
    BasicInfoListener(final IdentityActivity capturedActivity) {
        this.capturedActivity = capturedActivity;
    }
    
    @Override
    public final void onResponse(final JSONObject obj) {
        final Thread thread = new Thread(new AvatarSyncRunnable(this, obj));
        thread.start();
    }
}
