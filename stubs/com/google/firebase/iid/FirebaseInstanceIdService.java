package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for firebase-iid's old {@code FirebaseInstanceIdService}, which the served firebase-iid
 * no longer has. Each time the service is started it asks the served {@link FirebaseInstanceId}
 * for the instance id token, and calls {@link #onTokenRefresh} on a worker thread when the token
 * differs from the last one it saw (the first token counts as a change), as the old service did
 * when the token was created or rotated.
 */
public class FirebaseInstanceIdService extends Service {

    private static final String PREFS = "com.google.firebase.iid.FirebaseInstanceIdService";
    private static final String LAST_TOKEN = "last_token";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Called when the instance id token was created or changed; subclasses send it on. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnCompleteListener(worker, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> result) {
                try {
                    if (result.isSuccessful()) {
                        String token = result.getResult().getToken();
                        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
                        if (token != null && !token.equals(prefs.getString(LAST_TOKEN, null))) {
                            prefs.edit().putString(LAST_TOKEN, token).apply();
                            onTokenRefresh();
                        }
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
