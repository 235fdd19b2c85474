/*
 * Checks the nearby shop list under Robolectric, with FusedLocationStandIn shadowing the location
 * services and a local PiServer holding the shops. Each test places shops with ShopSteps.shop,
 * passing a name, a number and an open flag, and opens the list with ShopSteps.nearbyShops. It
 * then reads the shown names, the texts on screen or the StoreListAdapter's mItems and hasFooter
 * directly. The tests cover paging by 50 shops with a footer that loads the next page, the reload
 * after coming back from a detail screen, the name search, a shop's detail screen, ordering from
 * it and favourites. tearDown stops the server after each test.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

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
import tw.com.quavazo.android.pi.rows.StoreRow;

/**
 * Nearby shops: the dashboard's "點餐" opens the shops around the device's
 * position, 50 a page, open ones first; a search by name; a shop's detail; adding and removing a
 * favourite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, FusedLocationStandIn.Builder.class, FusedLocationStandIn.Fused.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NearbyShopsTest {
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theShopsAroundTheDevicesPositionAreListedOpenOnesFirst() throws Exception {
        ShopSteps.shop(server, "巷口麵店", 100, false);
        ShopSteps.shop(server, "晨光咖啡", 300, true);
        ShopSteps.shop(server, "河濱早餐", 600, true);
        // This shop's number of 300000 keeps it off the list, and the empty-list test relies on
        // that too.
        ShopSteps.shop(server, "高雄海產", 300000, true);
        Activity nearby = ShopSteps.nearbyShops(server);

        // The two open shops come first, in the order of their numbers (300 before 600), and the
        // closed shop with 100 comes after them, even though its number is lower.
        assertEquals(Arrays.asList("晨光咖啡", "河濱早餐", "巷口麵店"), ShopSteps.names(nearby, R.id.storeList));
        List<String> texts = AppRunner.visibleTexts(nearby.getWindow().getDecorView());
        // In a row's visible texts, the opening state is the second text after the shop's name.
        assertEquals("營業中", texts.get(texts.indexOf("晨光咖啡") + 2));
        // The fused fix became the saved position the list is asked around.
        assertEquals(String.valueOf(ShopSteps.LAT), AppUtil.getInstance().new EncryptedPrefs().getString("LAT", ""));
    }

    @Test
    public void aPageHoldsFiftyShopsAndAnOpenShopOfTheNextPageComesAheadOfClosedOnes() throws Exception {
        for (int i = 1; i <= 55; i++) {
            // Shops 1 to 50 are closed and shops 51 to 55 are open, with numbers 10 * i, so all
            // the open shops fall on page 2.
            ShopSteps.shop(server, String.format("店%02d", i), 10 * i, i > 50);
        }
        Activity nearby = ShopSteps.nearbyShops(server);
        StoreListAdapter adapter = ShopSteps.adapter(nearby, R.id.storeList);
        // The first page holds exactly 50 shops, and the footer shows that more can be loaded.
        assertEquals(50, adapter.mItems.size());
        assertTrue(adapter.hasFooter);

        // Scrolling to the footer asks for page 2.
        RecyclerView list = nearby.findViewById(R.id.storeList);
        // Position 50 is the footer row after the 50 shops, and bringing it into view asks for
        // page 2.
        list.scrollToPosition(50);
        assertTrue(AppRunner.idleUntil(() -> adapter.mItems.size() == 55, AppRunner.TIMEOUT_MS));
        List<String> names = ShopSteps.names(nearby, R.id.storeList);
        // Once page 2 is in, the open shops 店51 to 店55 fill indexes 0 to 4 and the closed 店01
        // follows at index 5, so the merged list is sorted again rather than appended to.
        assertEquals(Arrays.asList("店51", "店55", "店01"), Arrays.asList(names.get(0), names.get(4), names.get(5)));
        // Page 2 brought only 5 shops, so no footer remains.
        assertFalse(adapter.hasFooter);
    }

    @Test
    public void afterComingBackFromAShopsDetailTheNextPageStillLoadsBelowTheFirst() throws Exception {
        for (int i = 1; i <= 55; i++) {
            // All the shops are open this time, so the list keeps the order of the numbers, from
            // 店01 to 店55.
            ShopSteps.shop(server, String.format("店%02d", i), 10 * i, true);
        }
        Activity nearby = ShopSteps.nearbyShops(server);
        StoreListAdapter adapter = ShopSteps.adapter(nearby, R.id.storeList);
        Activity detail = ShopSteps.openShop(nearby, R.id.storeList, 0);
        detail.findViewById(R.id.leave_store_button).performClick();
        // The leave button finishes the detail screen, which returns to the list.
        assertTrue(detail.isFinishing());

        // Coming back reloads the first page.
        List<StoreRow> before = adapter.mItems;
        ParkingSteps.comeBack(nearby);
        assertTrue(AppRunner.idleUntil(() -> adapter.mItems != before, AppRunner.TIMEOUT_MS));
        // After the reload only the first page is listed again.
        assertEquals(50, adapter.mItems.size());

        RecyclerView list = nearby.findViewById(R.id.storeList);
        list.scrollToPosition(50);
        assertTrue("shops listed: " + adapter.mItems.size(),
                AppRunner.idleUntil(() -> adapter.mItems.size() == 55, AppRunner.TIMEOUT_MS));
        List<String> names = ShopSteps.names(nearby, R.id.storeList);
        // Page 2 is added after the reloaded first page, so 店55 ends at index 54 with nothing
        // repeated or lost.
        assertEquals(Arrays.asList("店01", "店55"), Arrays.asList(names.get(0), names.get(54)));
        assertFalse(adapter.hasFooter);
    }

    @Test
    public void withNoShopAroundTheListSaysSo() throws Exception {
        ShopSteps.shop(server, "高雄海產", 300000, true);
        Activity nearby = ShopSteps.nearbyShops(server);

        // With nothing nearby the list is hidden and the empty message is shown instead.
        assertEquals(View.GONE, nearby.findViewById(R.id.storeList).getVisibility());
        assertTrue(AppRunner.visibleTexts(nearby.getWindow().getDecorView()).contains("附近沒有店家"));
    }

    @Test
    public void aSearchByNameListsTheMatchingShopsAndOneWithoutMatchSaysSo() throws Exception {
        ShopSteps.shop(server, "晨光咖啡", 300, true);
        ShopSteps.shop(server, "巷口咖啡", 100, false);
        ShopSteps.shop(server, "河濱早餐", 600, true);
        Activity nearby = ShopSteps.nearbyShops(server);
        // The address bar opens the shop search screen.
        nearby.findViewById(R.id.addressLayout).performClick();
        Activity search = HomeRunner.follow(nearby);

        search("咖啡", search);
        assertEquals(Arrays.asList("晨光咖啡", "巷口咖啡"), ShopSteps.names(search, R.id.my_recycler_view));
        // A name that matches no shop hides the result list and shows the no-match message.
        search("披薩", search);
        assertEquals(View.GONE, search.findViewById(R.id.my_recycler_view).getVisibility());
        assertTrue(AppRunner.visibleTexts(search.getWindow().getDecorView()).contains("找不到符合的商店"));
    }

    // Types the text, presses search, then waits until the empty view shows or the listed names
    // change. The change is detected by comparing hashCodes of the name lists, so a result equal
    // to the previous one waits until the timeout, and the wait's result is not asserted.
    private static void search(String text, Activity search) {
        FormInputView bar = search.findViewById(R.id.search_bar);
        bar.editText.setText(text);
        search.findViewById(R.id.search_layout).performClick();
        TextView empty = search.findViewById(R.id.store_empty_view);
        int before = ShopSteps.names(search, R.id.my_recycler_view).hashCode();
        AppRunner.idleUntil(() -> empty.getVisibility() == View.VISIBLE
                || ShopSteps.names(search, R.id.my_recycler_view).hashCode() != before, AppRunner.TIMEOUT_MS);
    }

    @Test
    public void aShopsDetailShowsWhereAndWhenItIsOpenAndAClosedShopOffersOnlyItsMenu() throws Exception {
        ShopSteps.shop(server, "晨光咖啡", 300, true);
        ShopSteps.shop(server, "巷口麵店", 100, false);
        Activity nearby = ShopSteps.nearbyShops(server);

        Activity open = ShopSteps.openShop(nearby, R.id.storeList, 0);
        List<String> texts = AppRunner.visibleTexts(open.getWindow().getDecorView());
        // texts.toString() becomes the failure message, so a failing run shows what the screen
        // held.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("晨光咖啡", "0227991234", "台北市內湖區瑞光路1號", "00:00 - 24:00")));
        assertEquals(View.VISIBLE, open.findViewById(R.id.bottom_bar).getVisibility());
        // An open shop shows the bottom bar and hides the separate order button; the closed shop
        // below is checked for the reverse.
        assertEquals(View.GONE, open.findViewById(R.id.bottom_button_bar_order).getVisibility());

        Activity closed = ShopSteps.openShop(nearby, R.id.storeList, 1);
        assertTrue(AppRunner.visibleTexts(closed.getWindow().getDecorView()).contains("今日公休"));
        assertEquals(View.GONE, closed.findViewById(R.id.bottom_bar).getVisibility());
        // For a closed shop, the order button is still expected to start StoreCategoryActivity,
        // the menu.
        HistoryScreens.press(closed.findViewById(R.id.bottom_button_bar_order));
        assertEquals(StoreCategoryActivity.class.getName(),
                AppRunner.nextStartedActivity(closed).getComponent().getClassName());
    }

    @Test
    public void aShopFoundNearbyTakesAnOrderPaidFromTheBalance() throws Exception {
        ServerState.Shop shop = ShopSteps.shop(server, OrderSteps.STORE_NAME, 300, true);
        OrderSteps.withMenu(server, shop);
        // The user starts at 1000, and the 紅茶 at 30 leaves 970 after the order.
        Activity nearby = ShopSteps.nearbyShops(BillSteps.dashboard(server, 1000));

        Activity categories = OrderSteps.menu(ShopSteps.openShop(nearby, R.id.storeList, 0));
        Activity goods = OrderSteps.category(categories, "飲料");
        OrderSteps.addToCart(OrderSteps.goods(goods, "紅茶"), goods, categories);
        Activity done = OrderSteps.checkout(OrderSteps.cart(categories));

        assertTrue(done instanceof PaymentSuccessActivity);
        synchronized (server.state) {
            // Only one user is signed in, so the first value in the users map is that user.
            assertEquals(970, server.state.users.values().iterator().next().balance);
            assertEquals(shop.id, server.state.orders.get(0).get("store_id").getAsString());
            assertEquals("C", server.state.orders.get(0).get("status").getAsString());
        }
        // The shop list's order history entry lists the shop ordered from.
        nearby.findViewById(R.id.filterLayout).performClick();
        RecyclerView shops = HomeRunner.follow(nearby).findViewById(R.id.list);
        assertTrue(AppRunner.idleUntil(() -> shops.getChildCount() == 1, AppRunner.TIMEOUT_MS));
        assertTrue(AppRunner.visibleTexts(shops.getChildAt(0)).contains(OrderSteps.STORE_NAME));
    }

    @Test
    public void aFavouriteIsAddedFromTheDetailListedAmongTheFavouritesAndRemovedAgainButNotForAShopGone() throws Exception {
        ServerState.Shop shop = ShopSteps.shop(server, "晨光咖啡", 300, true);
        Activity nearby = ShopSteps.nearbyShops(server);
        // The single signed-in user's id is the key that the favourite is stored under in
        // favoredBy.
        String userId = server.state.users.keySet().iterator().next();
        StoreDetailActivity detail = (StoreDetailActivity) ShopSteps.openShop(nearby, R.id.storeList, 0);

        detail.findViewById(R.id.favorite_icon).performClick();
        // The detail screen's favorite flag flips only after the server answers, so the test polls
        // for it.
        assertTrue(AppRunner.idleUntil(() -> detail.favorite, AppRunner.TIMEOUT_MS));
        assertTrue(shop.favoredBy.contains(userId));

        // The search bar of the shop list opens the favourites list.
        nearby.findViewById(R.id.storeSearchLayout).performClick();
        Activity favourites = HomeRunner.follow(nearby);
        assertTrue(AppRunner.idleUntil(() -> ShopSteps.names(favourites, R.id.storelist).contains("晨光咖啡"), AppRunner.TIMEOUT_MS));
        StoreDetailActivity again = (StoreDetailActivity) ShopSteps.openShop(favourites, R.id.storelist, 0);
        assertTrue(again.favorite);
        again.findViewById(R.id.favorite_icon).performClick();
        assertTrue(AppRunner.idleUntil(() -> !again.favorite, AppRunner.TIMEOUT_MS));
        assertFalse(shop.favoredBy.contains(userId));
        nearby.findViewById(R.id.storeSearchLayout).performClick();
        Activity none = HomeRunner.follow(nearby);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.visibleTexts(none.getWindow().getDecorView()).contains("尚無收藏的店家"), AppRunner.TIMEOUT_MS));

        // A shop gone from the catalogue meanwhile is refused with the code's message.
        synchronized (server.state) {
            // The shop is taken out of the catalogue under the lock, so the next toggle on the
            // still-open detail screen refers to a shop the server no longer holds.
            server.state.shops.remove(shop.id);
        }
        again.findViewById(R.id.favorite_icon).performClick();
        assertEquals("處理失敗，請確認資料後再試。", AccountSteps.dialogMessage());
        // After the refusal the flag stays false, the same as before the tap.
        assertFalse(again.favorite);
    }
}
