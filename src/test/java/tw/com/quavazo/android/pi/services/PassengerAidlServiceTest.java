/*
 * Tests PassengerAidlService from a partner's side. The test binds to the service and sends a
 * payment request through the binder proxy with a callback. It checks that WelcomeActivity is
 * started with the request. It then plays the app's success report into the service as a start
 * command and checks that the callback receives it once, with the order id.
 */
package tw.com.quavazo.android.pi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.payment.AppRunner;
import app.payment.PassengerAidlInterface;
import app.payment.PassengerCallback;
import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.passenger.aidl.data.TransacationBackInfo;
import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

/**
 * A partner app binds PassengerAidlService and asks for a payment through the binder interface:
 * the app opens with the request, and the result it reports reaches the partner's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PassengerAidlServiceTest {

    @Test
    public void aPartnersRequestOpensTheAppAndItsResultReachesThePartner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.strictStarts();
        ServiceController<PassengerAidlService> controller = Robolectric.buildService(PassengerAidlService.class).create();
        // The binder is taken from onBind with the action "service.remote" instead of a real bind.
        IBinder binder = controller.get().onBind(new Intent("service.remote"));
        final List<TransacationBackInfo> results = new ArrayList<>();
        // The callback only records what it receives, so the assertions can count and inspect each
        // result.
        PassengerCallback partner = new PassengerCallback.PassengerCallbackStub() {
            @Override
            public void onTransactionInfo(TransacationBackInfo info) {
                results.add(info);
            }
        };

        // The partner's side of the call, written into a parcel as across processes.
        new PassengerAidlInterface.Stub.Proxy(binder).sendRequest(partner,
                new TransacationRequestInfo("ORDER-7", "P001", "咖啡兩杯", "U9", "partner://back", 120));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        // The request travels to the app as the parcelable extra "third_way_info", and its fields
        // survive the parcel round trip.
        TransacationRequestInfo request = opened.getParcelableExtra("third_way_info");
        assertEquals("P001", request.partner_id);
        assertEquals(120, request.money);

        // Success is reported to the service as a start command with the action
        // "third_way_success" and the order id. The order id matches the result to the waiting
        // partner.
        Intent done = new Intent("third_way_success");
        done.putExtra("third_way_order_id", "ORDER-7");
        controller.withIntent(done).startCommand(0, 1);

        // Exactly one result reaches the callback, and it is marked successful for ORDER-7.
        assertEquals(1, results.size());
        assertTrue(results.get(0).success);
        assertEquals("ORDER-7", results.get(0).orderId);
    }
}
