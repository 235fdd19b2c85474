/*
 * Walks the street-parking screens against a local PiServer and checks each step both on screen
 * and in the server's copy of the user's vehicles. openVehicles signs in through BillSteps, sets
 * the user field and opens the vehicle list. typePlate and addVehicle then add a plate and follow
 * the result into VehicleSettingActivity, where toggle flips one government's binding. Server
 * state is read under its lock, and link hands out a copy of a binding entry so assertions can
 * read it after the lock is released. Each dialog is found by its class and a piece of its text,
 * then confirmed to move on.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * Vehicles for parking fees, from the dashboard's street-parking service: a plate added on the
 * add screen is kept by the server with one link per government, is listed, binds and unbinds
 * at a government for automatic payment, and is deleted; a plate added twice gets the code's
 * own message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VehicleTest {
    private PiServer server;
    /**
     * Set by openVehicles, or by the car-park test, once the dashboard has created the user; link
     * and the vehicle checks need it set first.
     */
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aVehicleIsAddedListedBoundUnboundAndDeleted() throws Exception {
        Activity vehicles = openVehicles();
        VehicleSettingActivity setting = addVehicle(vehicles, "ABC", "1234");
        assertEquals("ABC-1234", ((TextView) setting.findViewById(R.id.vehicle_no_text)).getText().toString());
        // A new plate's first link starts in status NA; each toggle below moves it, first to LS
        // and then to US, and the test waits for the server to show each one.
        assertEquals("NA", link(0).get("status").getAsString());

        toggle(setting, 0);
        assertTrue(AppRunner.idleUntil(() -> "LS".equals(link(0).get("status").getAsString()), AppRunner.TIMEOUT_MS));
        ParkingSteps.dialog(MessageDialog3.class, "").confirmButton.performClick();
        toggle(setting, 0);
        assertTrue(AppRunner.idleUntil(() -> "US".equals(link(0).get("status").getAsString()), AppRunner.TIMEOUT_MS));
        ParkingSteps.dialog(MessageDialog3.class, "").confirmButton.performClick();

        // The clickable view sits inside the unbind_button layout under the id button.
        setting.findViewById(R.id.unbind_button).findViewById(R.id.button).performClick();
        ParkingSteps.dialog(MessageDialog.class, "是否確定刪除此車號").confirmButton.performClick();
        ParkingSteps.dialog(ConfirmDialog.class, "ABC-1234").confirmButton.performClick();
        // Deleting closes the settings screen; the server's list must then be empty and the plate
        // gone once the vehicle screen is shown again.
        assertTrue(AppRunner.idleUntil(setting::isFinishing, AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            assertTrue(user.vehicles.isEmpty());
        }
        ParkingSteps.comeBack(vehicles);
        assertNull(ParkingSteps.find(vehicles.findViewById(R.id.vehicleContainer), "ABC-1234"));
    }

    @Test
    public void bindingAllKeepsTheGovernmentBoundBeforeInTheStoredList() throws Exception {
        Activity vehicles = openVehicles();
        VehicleSettingActivity setting = addVehicle(vehicles, "ABC", "1234");
        toggle(setting, 0);
        assertTrue(AppRunner.idleUntil(() -> "LS".equals(link(0).get("status").getAsString()), AppRunner.TIMEOUT_MS));
        ParkingSteps.dialog(MessageDialog3.class, "").confirmButton.performClick();

        // With one government already bound, binding all asks once about the plate and reports the
        // per-city result in a single dialog.
        setting.findViewById(R.id.bind_button).findViewById(R.id.button).performClick();
        ParkingSteps.dialog(MessageDialog.class, "ABC-1234").confirmButton.performClick();
        ParkingSteps.dialog(MessageDialog3.class, "各縣市約定結果").confirmButton.performClick();
        int links;
        synchronized (server.state) {
            // The number of links the server holds for the vehicle must equal the number of
            // bindings the app stores locally for the same plate and type.
            links = user.vehicles.get(0).getAsJsonArray("link").size();
        }
        assertEquals(links, VehicleBindingRepository.queryBindings(setting.vehicleRow.getVehicleNo(), setting.vehicleRow.getVehicleType()).size());
    }

    @Test
    public void aPlateAddedTwiceGetsTheCodesMessage() throws Exception {
        Activity vehicles = openVehicles();
        addVehicle(vehicles, "ABC", "1234");
        ParkingSteps.comeBack(vehicles);
        assertNotNull(ParkingSteps.find(vehicles.findViewById(R.id.vehicleContainer), "ABC-1234"));

        // The second add reaches the server, which refuses it: the add screen must stay open with
        // the message, and the server must still hold one vehicle.
        Activity add = typePlate(vehicles, "ABC", "1234");
        assertEquals("此車號已被約定繳款，無法重複約定。若有任何問題請與聯絡客服聯繫。",
                ((TextView) ParkingSteps.dialog(ConfirmDialog.class, "").findViewById(R.id.text_message)).getText().toString());
        assertTrue(!add.isFinishing());
        synchronized (server.state) {
            assertEquals(1, user.vehicles.size());
        }
    }

    @Test
    public void aCarIsBoundForTaipeiCarParksOnceACardIsBoundAndUnbound() throws Exception {
        // The dashboard call creates the user, who is read straight after.
        BillSteps.dashboard(server, 1500);
        user = server.state.users.values().iterator().next();
        // A car bound before (on another phone): the next start of the app brings it in.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("car_no", "ABC-0001");
        earlier.addProperty("car_type", "C");
        synchronized (server.state) {
            // Added on the server before the restart below, so it can reach the street screen only
            // through what the restarted app loads.
            user.streetCars.add(earlier);
        }
        Activity cities = BillSteps.openService(ParkingSteps.restart(), "路邊停車");
        ParkingSteps.city(cities, 2);
        Activity street = ParkingSteps.next(cities);
        assertTrue(AppRunner.idleUntil(() -> ParkingSteps.find(street.findViewById(R.id.vehicleContainer), "ABC-0001") != null, AppRunner.TIMEOUT_MS));
        View row = ParkingSteps.find(street.findViewById(R.id.vehicleContainer), "新增約定車號");
        // find returns the view holding the text; the loop climbs to its enclosing
        // PrefixedRowView, which is the view clicked.
        while (!(row instanceof PrefixedRowView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity terms = ParkingSteps.next(street);
        terms.findViewById(R.id.web_agree_button).performClick();
        // The terms screen's result goes back to the street screen, which then starts the add
        // screen.
        ParkingSteps.returnResult(street, terms);
        Activity add = ParkingSteps.next(street);
        ((EditText) add.findViewById(R.id.prefix)).setText("PI3");
        ((EditText) add.findViewById(R.id.suffix)).setText("1415");

        // Without a credit card to charge, the server refuses and the screen stays.
        ParkingSteps.press(add, R.id.add_vehicle_submit_button);
        ParkingSteps.dialog(ConfirmDialog.class, "請先綁定信用卡，才能約定自動扣繳停車費").confirmButton.performClick();
        // Once a card is bound on the server, the same submit is accepted and the add screen
        // closes.
        BillSteps.bindCard(server, "812");
        ParkingSteps.press(add, R.id.add_vehicle_submit_button);
        assertTrue(AppRunner.idleUntil(add::isFinishing, AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            // Index 1 is the new car, after the earlier car at index 0.
            assertEquals("PI3-1415", user.streetCars.get(1).get("car_no").getAsString());
        }
        ParkingSteps.returnResult(street, add);
        VehicleSettingActivity setting = (VehicleSettingActivity) ParkingSteps.next(street);
        ParkingSteps.dialog(MessageDialog.class, "北市公有停車場車號約定完成").confirmButton.performClick();
        assertEquals("PI3-1415", ((TextView) setting.findViewById(R.id.vehicle_no_text)).getText().toString());

        ListView list = setting.findViewById(R.id.vehicle_list);
        AppRunner.idleUntil(() -> list.getChildCount() > 0, AppRunner.TIMEOUT_MS);
        // edit1 on the first row starts the unbind; after its two dialogs the settings screen is
        // already finishing, so that is checked without waiting.
        list.getChildAt(0).findViewById(R.id.edit1).performClick();
        ParkingSteps.dialog(MessageDialog.class, "解除約定後將無法於出場時自動扣繳停車費").confirmButton.performClick();
        ParkingSteps.dialog(MessageDialog.class, "解除約定成功").confirmButton.performClick();
        assertTrue(setting.isFinishing());
        synchronized (server.state) {
            // Only the earlier car remains, both on the server and in the street list.
            assertEquals(1, user.streetCars.size());
        }
        ParkingSteps.comeBack(street);
        assertNull(ParkingSteps.find(street.findViewById(R.id.vehicleContainer), "PI3-1415"));
        assertNotNull(ParkingSteps.find(street.findViewById(R.id.vehicleContainer), "ABC-0001"));
    }

    /** Dashboard, street parking, the city grid's entry that lists the user's vehicles. */
    private Activity openVehicles() throws Exception {
        Activity cities = BillSteps.openService(BillSteps.dashboard(server, 1500), "路邊停車");
        // Takes the first user in the server's map, the one the dashboard just signed in.
        user = server.state.users.values().iterator().next();
        ParkingSteps.city(cities, 10);
        Activity vehicles = ParkingSteps.next(cities);
        assertTrue(vehicles instanceof ParkingFeeInfoActivity);
        return vehicles;
    }

    /** Taps "新增車號", types the plate, submits and agrees to the binding terms. */
    private static Activity typePlate(Activity vehicles, String prefix, String suffix) throws Exception {
        View row = ParkingSteps.find(vehicles.findViewById(R.id.vehicleContainer), "新增車號");
        while (!(row instanceof PrefixedRowView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity add = ParkingSteps.next(vehicles);
        ((EditText) add.findViewById(R.id.prefix)).setText(prefix);
        ((EditText) add.findViewById(R.id.suffix)).setText(suffix);
        ParkingSteps.press(add, R.id.add_vehicle_submit_button);
        // The plate is confirmed in a dialog naming prefix-suffix, such as ABC-1234.
        ParkingSteps.dialog(MessageDialog.class, prefix + "-" + suffix).confirmButton.performClick();
        return add;
    }

    /** Adds a plate and follows the result to the vehicle's settings. */
    private static VehicleSettingActivity addVehicle(Activity vehicles, String prefix, String suffix) throws Exception {
        Activity add = typePlate(vehicles, prefix, suffix);
        // A successful add reports in a dialog naming 新北市; its result then goes back to the list
        // screen, which opens the new vehicle's settings.
        ParkingSteps.dialog(MessageDialog3.class, "新北市").confirmButton.performClick();
        ParkingSteps.returnResult(vehicles, add);
        return (VehicleSettingActivity) ParkingSteps.next(vehicles);
    }

    /** Turns the switch of a government's row and agrees. */
    private static void toggle(VehicleSettingActivity setting, int row) {
        ListView list = setting.findViewById(R.id.vehicle_list);
        // Waits until the list has more than row children, so getChildAt(row) is not null.
        AppRunner.idleUntil(() -> list.getChildCount() > row, AppRunner.TIMEOUT_MS);
        list.getChildAt(row).findViewById(R.id.vehicle_binding_switch).performClick();
        // The agreement dialog is matched by the plate ABC-1234, so toggle only works for that
        // plate.
        ParkingSteps.dialog(MessageDialog.class, "ABC-1234").confirmButton.performClick();
    }

    private JsonObject link(int index) {
        synchronized (server.state) {
            // Reads link number index of the first vehicle; deepCopy is taken under the lock, so
            // the caller can read it while the server changes the original.
            return user.vehicles.get(0).getAsJsonArray("link").get(index).getAsJsonObject().deepCopy();
        }
    }
}
