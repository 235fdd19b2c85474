/*
 * Drives PiGcmListenerService under Robolectric with the JobSchedulerStandIn shadow. setUp stores
 * a push token and a client id, and each test hands a built RemoteMessage to onMessageReceived.
 * The tests then look for PushIntentService work in WorkQueue, and the first one runs that work
 * and checks the NotificationManager shadow.
 */
package tw.com.quavazo.android.pi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.payment.AppRunner;
import app.payment.AppUtil;
import app.payment.PushIntentService;
import app.payment.JobSchedulerStandIn;
import app.payment.WorkQueue;
import tw.com.quavazo.android.pi.activities.WelcomeActivity;

/**
 * A push message for this device reaches PiGcmListenerService, which hands an alert to
 * PushIntentService; run as the system runs queued work, it posts the alert as a notification
 * that opens the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
public class PiGcmListenerServiceTest {
    private Application app;

    @Before
    public void setUp() {
        // The queue is emptied first so that take() sees only the work queued by the current test.
        WorkQueue.clear();
        app = RuntimeEnvironment.getApplication();
        AppRunner.grant(Manifest.permission.READ_PHONE_STATE);
        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
        prefs.putString("gcm_reg_id", "push-token-1");
        // "C0" holds the client id that the first test's message names ("client-1") and the
        // second's does not ("client-2").
        prefs.putString("C0", "client-1");
        prefs.save();
    }

    /**
     * Builds a push whose "message" data field is a JSON object with client, type, title and
     * description. The JSON is joined by plain concatenation, so client and type must not contain
     * quotes or backslashes.
     */
    private static RemoteMessage push(String client, String type) {
        return new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("message", "{\"client\":\"" + client + "\",\"type\":\"" + type + "\","
                        + "\"title\":\"系統公告\",\"description\":\"今晚 23:00 系統維護\"}")
                .build();
    }

    @Test
    public void anAlertForThisDeviceIsPostedAsANotificationThatOpensTheApp() throws Exception {
        // buildService(...).create() runs the service's onCreate before the message arrives.
        PiGcmListenerService listener = Robolectric.buildService(PiGcmListenerService.class).create().get();
        listener.onMessageReceived(push("client-1", "ALERT"));

        Intent work = WorkQueue.take(PushIntentService.class);
        assertNotNull(work);
        WorkQueue.run(PushIntentService.class, work);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so a duplicate post from the work would fail here.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("系統公告", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今晚 23:00 系統維護", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the Intent that the notification's PendingIntent would launch.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aMessageForAnotherClientIsDropped() {
        PiGcmListenerService listener = Robolectric.buildService(PiGcmListenerService.class).create().get();
        listener.onMessageReceived(push("client-2", "ALERT"));

        // A null take() means no PushIntentService work was queued for the dropped message.
        assertNull(WorkQueue.take(PushIntentService.class));
    }
}
