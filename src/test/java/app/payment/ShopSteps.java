package app.payment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StoreRow;

/**
 * The shop screens' tests share this: shops in the stand-in server's catalogue, the device's
 * position (which FusedLocationStandIn hands to the fused location API), and the nearby-shop list
 * that the dashboard's "點餐" quick link opens for a signed-in user.
 */
final class ShopSteps {
    /** Where the device is: Neihu, Taipei. */
    static final double LAT = 25.08238;
    static final double LNG = 121.56661;

    private ShopSteps() {
    }

    /** A shop in the catalogue, this many metres north of the device, open all day or closed today. */
    static ServerState.Shop shop(PiServer server, String name, int metresNorth, boolean open) {
        ServerState.Shop shop = new ServerState.Shop();
        synchronized (server.state) {
            shop.id = "S" + server.state.newId();
            shop.name = name;
            shop.lat = LAT + metresNorth / 111195.0;
            shop.lng = LNG;
            shop.phone = "0227991234";
            shop.city = "台北市";
            shop.area = "內湖區";
            shop.address = "瑞光路" + (server.state.shops.size() + 1) + "號";
            if (open) {
                shop.opens = "00:00";
                shop.closes = "24:00";
            }
            server.state.shops.put(shop.id, shop);
        }
        return shop;
    }

    /** The device knows where it is (location allowed, a GPS fix there). */
    static void deviceAt(double lat, double lng) {
        AppRunner.grant(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * A signed-in user opens "點餐" on the dashboard and its first choice, the nearby shops, with
     * location allowed and the device at (LAT, LNG); returns the screen once its first page (or its
     * empty message) shows.
     */
    static Activity nearbyShops(PiServer server) throws Exception {
        HomeRunner.signIn(server, 0);
        return nearbyShops(HomeRunner.dashboard());
    }

    /** The same from a dashboard already up. */
    static Activity nearbyShops(Activity dashboard) throws Exception {
        deviceAt(LAT, LNG);
        Activity nearby = orderChoice(dashboard, 0);
        View empty = nearby.findViewById(R.id.emptyText);
        AppRunner.idleUntil(() -> adapter(nearby, R.id.storeList).getItemCount() > 0
                || empty.getVisibility() == View.VISIBLE, AppRunner.TIMEOUT_MS);
        return nearby;
    }

    /** The dashboard's "點餐" and one of its choices (0 the nearby shops, 1 the delivery platform): the screen it opens. */
    static Activity orderChoice(Activity dashboard, int position) throws Exception {
        HomeRunner.openService(dashboard, "點餐");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, 0);
        return HomeRunner.follow(dashboard);
    }

    static StoreListAdapter adapter(Activity activity, int listId) {
        return (StoreListAdapter) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    /** The names of the shops a list holds, top to bottom. */
    static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        for (StoreRow row : adapter(activity, listId).mItems) {
            names.add(row.getStoreName());
        }
        return names;
    }

    /** Taps a shop of a list, which opens its detail screen; returns that screen. */
    static Activity openShop(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        AppRunner.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, AppRunner.TIMEOUT_MS);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return HomeRunner.follow(activity);
    }
}
