/*
 * Drives the app's ordering screens under Robolectric against a local PiServer, and checks both
 * what the screens show and what the server's shared state records. Each test starts its own
 * server in setUp, funds the user through BillSteps.dashboard with a balance of 1000, then walks a
 * shop's store screen, menu, category and goods screens through OrderSteps. The checks cover the
 * cart total, the order the server stored, the user's balance and the TempProductStore cart that
 * the app keeps between screens. Reads and writes of server.state hold its monitor, so a test sees
 * that state as a whole. Failure cases assert on the toast or dialog text, and on the server
 * holding no order.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Ordering in a shop: from the shop's screen through its menu, a goods' options and amount, the
 * cart, to the order paid on the payment picker and shown, from its payment in the history, with
 * its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, GeocoderStandIn.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderTest {
    // A fresh server for each test; its state holds the users, shops, orders and addresses that
    // the assertions read.
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        // Closes whatever screens the steps opened before the server stops, so nothing from one
        // test carries into the next.
        PaySteps.closeAll();
        server.stop();
    }

    @Test
    public void aTakeawayOrderWithOptionsIsPaidAndShowsInTheHistoryWithItsStatus() throws Exception {
        // 1000 is the user's starting balance; the order of 170 below leaves 830.
        BillSteps.dashboard(server, 1000);
        Activity categories = OrderSteps.menu(OrderSteps.storeScreen(OrderSteps.shop(server)));
        Activity goods = OrderSteps.category(categories, "飲料");
        Activity options = OrderSteps.goods(goods, "拿鐵");
        // Spec row 0 opens a picker whose choice 1 is the size asserted later as 大杯; topping row 0
        // then gets choice 0, asserted as 珍珠.
        OrderSteps.tapRow(options, R.id.spec_list, 0);
        OrderSteps.choose(ShadowDialog.getLatestDialog(), 1);
        OrderSteps.tapRow(options, R.id.custom_list, 0);
        OrderSteps.choose(ShadowDialog.getLatestDialog(), 0);
        // One press takes the amount from one cup to two, so the 170 below is two cups of 85 each,
        // with their size and topping.
        options.findViewById(R.id.increase_button).performClick();
        OrderSteps.addToCart(options, goods, categories);
        // Once the goods are added, the menu's cart bar shows the line count and the total.
        assertTrue(PaySteps.findText(categories.getWindow().getDecorView(), "購物車(1) $170") != null);

        Activity cart = OrderSteps.cart(categories);
        assertEquals("170元", ((TextView) cart.findViewById(R.id.total_price)).getText().toString());
        // Checkout runs the payment with the user's code and returns the screen that follows it.
        Activity done = OrderSteps.checkout(cart);

        assertTrue(done instanceof PaymentSuccessActivity);
        assertTrue(AppRunner.visibleTexts(done.getWindow().getDecorView()).contains("$170"));
        synchronized (server.state) {
            ServerState.User user = server.state.users.values().iterator().next();
            // 1000 − 170 = 830; the status and type codes are those the server stored for this
            // paid takeaway.
            assertEquals(830, user.balance);
            JsonObject order = server.state.orders.get(0);
            assertEquals("C", order.get("status").getAsString());
            assertEquals("TP", order.get("order_type").getAsString());
            JsonObject latte = order.getAsJsonArray("products").get(0).getAsJsonObject();
            assertEquals("大杯", latte.get("goods_spec_name").getAsString());
            assertEquals("珍珠", latte.getAsJsonArray("custom_set").get(0).getAsJsonObject()
                    .getAsJsonArray("items").get(0).getAsJsonObject().get("custom_item_name").getAsString());
        }
        // A paid checkout leaves the app-side cart store empty.
        assertEquals(0, TempProductStore.getInstance().getAllTempProducts().size());

        // The order screen is opened from the payment in the history; its status text fills in
        // after loading.
        Activity status = OrderSteps.orderOfPayment();
        TextView statusText = status.findViewById(R.id.statusText);
        String sent = "您的訂單已送往商店\n商家將在訂單收到後5分鐘內回覆您";
        // Polls until the text equals the sent message or the timeout passes; on failure the
        // message shows the text it had.
        assertTrue(statusText.getText().toString(),
                AppRunner.idleUntil(() -> sent.equals(statusText.getText().toString()), AppRunner.TIMEOUT_MS));
        assertEquals("$170", ((TextView) status.findViewById(R.id.productTotalPriceText)).getText().toString());

        // The shop's terminal takes the order with its number, and the server's silent push has
        // the open order reload.
        synchronized (server.state) {
            server.state.orders.get(0).addProperty("status", "F");
        }
        Social.push("POS_SILENT_ORDER_NOTIF", "", "", new JsonObject());
        TextView number = status.findViewById(R.id.orderNumberText);
        // After the reload, the order number takes the place of the waiting text, which is hidden.
        assertTrue(AppRunner.idleUntil(() -> "NO1".equals(number.getText().toString()) && number.isShown(), AppRunner.TIMEOUT_MS));
        assertFalse(statusText.isShown());
    }

    @Test
    public void aRequiredToppingLeftOutKeepsTheGoodsOutOfTheCart() throws Exception {
        BillSteps.dashboard(server, 1000);
        Activity categories = OrderSteps.menu(OrderSteps.storeScreen(OrderSteps.shop(server)));
        Activity options = OrderSteps.goods(OrderSteps.category(categories, "飲料"), "拿鐵");
        ListView toppings = options.findViewById(R.id.custom_list);
        // Waits for the one topping row to load, so that the add press is judged against the
        // required topping and not against an empty list.
        assertTrue(AppRunner.idleUntil(() -> toppings.getAdapter() != null && toppings.getAdapter().getCount() == 1, AppRunner.TIMEOUT_MS));

        // With no topping chosen, adding is refused with a toast, the screen stays open and the
        // cart store stays empty.
        PaySteps.pressBar(options.getWindow().getDecorView(), R.id.add_to_cart_buttom_bar);

        assertEquals("資料填寫不完整", ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());
        assertEquals(0, TempProductStore.getInstance().getAllTempProducts().size());
    }

    @Test
    public void atAClosedShopTheMenuShowsButNothingGoesIntoTheCart() throws Exception {
        BillSteps.dashboard(server, 1000);
        ServerState.Shop shop = OrderSteps.shop(server);
        // An empty opening time makes the shop closed to the app: the reservation button is
        // hidden, while the order button still opens the menu.
        shop.opens = "";
        Activity store = OrderSteps.storeScreen(shop);
        assertFalse(store.findViewById(R.id.bottom_button_bar_reservation).isShown());
        PaySteps.pressBar(store.getWindow().getDecorView(), R.id.bottom_button_bar_order);
        Activity categories = PaySteps.next(store);
        Activity goods = OrderSteps.category(categories, "飲料");
        Activity tea = OrderSteps.goods(goods, "紅茶");

        // At a closed shop, adding is refused with a dialog rather than a toast.
        PaySteps.pressBar(tea.getWindow().getDecorView(), R.id.add_to_cart_buttom_bar);

        ParkingSteps.dialog(ConfirmDialog.class, "商家休息中");
        assertFalse(tea.isFinishing());
        assertEquals(0, TempProductStore.getInstance().getAllTempProducts().size());
    }

    @Test
    public void aCartOverTheLimitIsNotSent() throws Exception {
        BillSteps.dashboard(server, 1000);
        Activity categories = OrderSteps.menu(OrderSteps.storeScreen(OrderSteps.shop(server)));
        Activity goods = OrderSteps.category(categories, "飲料");
        Activity tea = OrderSteps.goods(goods, "紅茶");
        // 333 presses after the starting cup make 334 cups; 334 × 30 = 10020, the total the cart
        // shows.
        for (int cups = 1; cups < 334; cups++) {
            tea.findViewById(R.id.increase_button).performClick();
        }
        OrderSteps.addToCart(tea, goods, categories);
        Activity cart = OrderSteps.cart(categories);
        assertEquals("10020元", ((TextView) cart.findViewById(R.id.total_price)).getText().toString());

        // Checkout is refused with the limit dialog, and the server stores no order.
        PaySteps.pressBar(cart.getWindow().getDecorView(), R.id.checkout_button);

        ParkingSteps.dialog(ConfirmDialog.class, "購物車商品數量已達上限。");
        assertEquals(0, server.state.orders.size());
    }

    @Test
    public void aCartPricedBeforeTheMenuChangedIsRefusedWithTheServersReason() throws Exception {
        BillSteps.dashboard(server, 1000);
        ServerState.Shop shop = OrderSteps.shop(server);
        Activity categories = OrderSteps.menu(OrderSteps.storeScreen(shop));
        Activity goods = OrderSteps.category(categories, "飲料");
        OrderSteps.addToCart(OrderSteps.goods(goods, "紅茶"), goods, categories);
        synchronized (server.state) {
            // The server's price of the product at index 1 changes to 35 after the cart was filled
            // at the old price.
            shop.products.get(1).getAsJsonArray("spec").get(0).getAsJsonObject().addProperty("goods_spec_price", "35");
        }
        Activity cart = OrderSteps.cart(categories);

        PaySteps.pressBar(cart.getWindow().getDecorView(), R.id.checkout_button);
        // A first dialog is confirmed; the server's refusal then comes back in a second one, and
        // the cart line stays for reordering.
        ParkingSteps.dialog(MessageDialog.class, "").confirmButton.performClick();

        ParkingSteps.dialog(ConfirmDialog.class, "商品價格已變動，請重新點餐");
        assertEquals(0, server.state.orders.size());
        assertEquals(1, TempProductStore.getInstance().getAllTempProducts().size());
    }

    @Test
    public void aComboIsPricedWithItsChosenSauceAndDrinkAndACartLineRemovedLeavesTheRestsTotal() throws Exception {
        BillSteps.dashboard(server, 1000);
        Activity categories = OrderSteps.menu(OrderSteps.storeScreen(OrderSteps.shop(server)));
        Activity goods = OrderSteps.category(categories, "套餐");
        Activity combo = OrderSteps.goods(goods, "早餐組合");
        // The combo's option row 0 opens the sauce screen, where item 0 gets choice 1; confirming
        // returns a result that the test hands back to the combo screen through returnResult.
        OrderSteps.tapRow(combo, R.id.custom_list, 0);
        Activity sauces = PaySteps.next(combo);
        OrderSteps.tapRow(sauces, R.id.custom_item_list, 0);
        OrderSteps.choose(ShadowDialog.getLatestDialog(), 1);
        sauces.findViewById(R.id.custom_item_confirm).performClick();
        PaySteps.returnResult(combo, sauces);
        // Option row 1 opens the drink screen, where tapping 奶茶 chooses it.
        OrderSteps.tapRow(combo, R.id.custom_list, 1);
        Activity drinks = PaySteps.next(combo);
        PaySteps.clickText(drinks.getWindow().getDecorView(), "奶茶");
        PaySteps.returnResult(combo, drinks);
        OrderSteps.addToCart(combo, goods, categories);
        goods = OrderSteps.category(categories, "飲料");
        OrderSteps.addToCart(OrderSteps.goods(goods, "紅茶"), goods, categories);
        // Two lines total 145; the tea is 30, so the combo alone is 145 − 30 = 115.
        assertTrue(PaySteps.findText(categories.getWindow().getDecorView(), "購物車(2) $145") != null);

        Activity cart = OrderSteps.cart(categories);
        assertEquals("145元", ((TextView) cart.findViewById(R.id.total_price)).getText().toString());
        // Edit mode shows each line's minus button; group 1 is the tea, the second line added.
        cart.findViewById(R.id.edit_button).performClick();
        ExpandableListView lines = cart.findViewById(R.id.product);
        // The line view is built from the adapter, and its minus button is clicked on that built
        // view.
        View teaLine = lines.getExpandableListAdapter().getGroupView(1, false, null, lines);
        assertTrue(AppRunner.visibleTexts(teaLine).contains("紅茶"));
        teaLine.findViewById(R.id.cart_group_minus).performClick();
        // Confirming the removal leaves only the combo: 115 in the cart and in the stored order's
        // money.
        ParkingSteps.dialog(MessageDialog.class, "").confirmButton.performClick();

        TextView total = cart.findViewById(R.id.total_price);
        assertTrue(AppRunner.idleUntil(() -> "115元".equals(total.getText().toString()), AppRunner.TIMEOUT_MS));
        assertEquals(1, TempProductStore.getInstance().getAllTempProducts().size());
        OrderSteps.checkout(cart);
        synchronized (server.state) {
            JsonObject ordered = server.state.orders.get(0).getAsJsonArray("products").get(0).getAsJsonObject();
            assertEquals("早餐組合", ordered.get("combo_group_name").getAsString());
            // combo_sub index 1 holds the drink group, the same one as option row 1 picked above.
            assertEquals("奶茶", ordered.getAsJsonArray("combo_sub").get(1).getAsJsonObject().getAsJsonArray("goods")
                    .get(0).getAsJsonObject().get("goods_name").getAsString());
            assertEquals("115", server.state.orders.get(0).get("money").getAsString());
        }
    }

    @Test
    public void aComboWhoseRequiredSauceIsNotChosenStaysOutOfTheCart() throws Exception {
        BillSteps.dashboard(server, 1000);
        Activity categories = OrderSteps.menu(OrderSteps.storeScreen(OrderSteps.shop(server)));
        Activity combo = OrderSteps.goods(OrderSteps.category(categories, "套餐"), "早餐組合");
        // Only the drink is chosen; sauce row 0 is left unset.
        OrderSteps.tapRow(combo, R.id.custom_list, 1);
        Activity drinks = PaySteps.next(combo);
        PaySteps.clickText(drinks.getWindow().getDecorView(), "奶茶");
        PaySteps.returnResult(combo, drinks);

        PaySteps.pressBar(combo.getWindow().getDecorView(), R.id.add_to_cart_buttom_bar);

        assertEquals("資料填寫不完整", ShadowToast.getTextOfLatestToast());
        assertFalse(combo.isFinishing());
        assertEquals(0, TempProductStore.getInstance().getAllTempProducts().size());
    }

    @Test
    public void aPosOrderOfTheShopsTerminalIsConfirmedAndPaid() throws Exception {
        BillSteps.dashboard(server, 1000);
        Activity pos = posOrder(OrderSteps.shop(server));

        PaySteps.pressBar(pos.getWindow().getDecorView(), R.id.order);

        // Ordering on the POS screen opens the dashboard's transaction pager with the order's
        // transaction, 30 for the one tea.
        Intent dashboard = AppRunner.nextStartedActivity(pos);
        TransactionRow txn = (TransactionRow) dashboard.getSerializableExtra("txn");
        assertEquals("trans", dashboard.getStringExtra("pager"));
        assertEquals(30, txn.getMoney());
        assertEquals(OrderSteps.STORE_NAME, txn.getReceiverNickname());
        // The order paid on the payment picker, as the cart's checkout opens it for an order.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), ParkingFeePaymentActivity.class);
        pay.putExtra("source", "mpos_order");
        pay.putExtra("txn", txn);
        // Paid with the payment code: 1000 − 30 = 970.
        Activity done = BillSteps.pay(PaySteps.start(pay), BillSteps.PAYMENT_CODE);

        assertTrue(done instanceof PaymentSuccessActivity);
        synchronized (server.state) {
            JsonObject order = server.state.orders.get(0);
            // The order id that the POS screen handed on is the id the server stored.
            assertEquals(dashboard.getStringExtra("order_id"), order.get("id").getAsString());
            assertEquals("少冰", order.get("memo").getAsString());
            assertEquals("C", order.get("status").getAsString());
            assertEquals(970, server.state.users.values().iterator().next().balance);
        }
    }

    @Test
    public void aPosOrderAtAClosedShopShowsTheServersReason() throws Exception {
        BillSteps.dashboard(server, 1000);
        Activity pos = posOrder(OrderSteps.shop(server));
        synchronized (server.state) {
            // The shop closes after the POS screen is open, so only the server's answer can refuse
            // the order; its message shows and the screen stays.
            server.state.shops.get(OrderSteps.STORE_ID).opens = "";
        }

        PaySteps.pressBar(pos.getWindow().getDecorView(), R.id.order);

        ParkingSteps.dialog(ConfirmDialog.class, "商家休息中，暫停接受訂單");
        assertFalse(pos.isFinishing());
        assertEquals(0, server.state.orders.size());
    }

    /** The shop's terminal's order of a 紅茶 "少冰" in the cart, on the POS order screen. */
    private static Activity posOrder(ServerState.Shop shop) throws Exception {
        // The cart is filled through the menu first, so the POS screen has a line to order; the
        // store name must be STORE_NAME, since the transaction's receiver is checked against it.
        Activity categories = OrderSteps.menu(OrderSteps.storeScreen(shop));
        Activity goods = OrderSteps.category(categories, "飲料");
        OrderSteps.addToCart(OrderSteps.goods(goods, "紅茶"), goods, categories);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosOrderActivity.class);
        intent.putExtra("store_id", OrderSteps.STORE_ID);
        intent.putExtra("store_name", OrderSteps.STORE_NAME);
        intent.putExtra("cart_memo", "少冰");
        return PaySteps.start(intent);
    }

    @Test
    public void aDeliveryOrderGoesToTheAddressSavedForIt() throws Exception {
        BillSteps.dashboard(server, 1000);
        GeocoderStandIn.PLACES.put("臺北市信義區松高路11號", new double[]{25.041, 121.567});
        Activity store = OrderSteps.storeScreen(OrderSteps.shop(server));
        PaySteps.pressBar(store.getWindow().getDecorView(), R.id.bottom_button_bar_delivery);
        Activity address = PaySteps.next(store);
        address.findViewById(R.id.city_picker).performClick();
        // Picking the city and then the district fills in the zip code 110.
        OrderSteps.sheet("臺北市");
        address.findViewById(R.id.area_picker).performClick();
        OrderSteps.sheet("信義區");
        ((TextView) address.findViewById(R.id.address)).setText("松高路11號");
        assertEquals("110", ((TextView) address.findViewById(R.id.zip_code)).getText().toString());
        PaySteps.pressBar(address.getWindow().getDecorView(), R.id.submit_button);
        // Waits for the address screen to finish after submitting, then hands its result to the
        // store screen.
        assertTrue(AppRunner.idleUntil(address::isFinishing, AppRunner.TIMEOUT_MS));
        PaySteps.returnResult(store, address);

        // With the address returned, the store screen goes on to the menu.
        Activity categories = PaySteps.next(store);
        assertTrue(categories instanceof StoreCategoryActivity);
        Activity goods = OrderSteps.category(categories, "飲料");
        OrderSteps.addToCart(OrderSteps.goods(goods, "紅茶"), goods, categories);
        Activity cart = OrderSteps.cart(categories);
        assertEquals("臺北市信義區松高路11號", ((TextView) cart.findViewById(R.id.address)).getText().toString());
        assertTrue(OrderSteps.checkout(cart) instanceof PaymentSuccessActivity);

        synchronized (server.state) {
            JsonObject order = server.state.orders.get(0);
            // TD is the type stored for this delivery, against TP for the takeaway above; exactly
            // one address is saved.
            assertEquals("TD", order.get("order_type").getAsString());
            assertEquals("臺北市", order.get("buyer_city").getAsString());
            assertEquals("松高路11號", order.get("buyer_address").getAsString());
            assertEquals("25.041", order.get("latitude").getAsString());
            assertEquals(1, server.state.addresses.size());
        }
    }

    @Test
    public void aTakeawayReservedForATimeIsOrderedForThatTime() throws Exception {
        BillSteps.dashboard(server, 1000);
        // One of the shops whose orders can be reserved.
        Activity store = OrderSteps.storeScreen(OrderSteps.shop(server, "MT5728ZOINE22W50CE5O"));
        PaySteps.pressBar(store.getWindow().getDecorView(), R.id.bottom_button_bar_reservation);
        android.app.AlertDialog modes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the mode dialog leads to the reservation screen.
        modes.getListView().performItemClick(null, 1, 1);
        Activity reservation = PaySteps.next(store);
        // Tomorrow, so 12:30 on it is always later than the run, whatever the time of day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        reservation.findViewById(R.id.reservation_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idleUntil(() -> true, 0);
        reservation.findViewById(R.id.reservation_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idleUntil(() -> true, 0);
        PaySteps.pressBar(reservation.getWindow().getDecorView(), R.id.submit_button);
        PaySteps.returnResult(store, reservation);

        Activity categories = PaySteps.next(store);
        Activity goods = OrderSteps.category(categories, "飲料");
        OrderSteps.addToCart(OrderSteps.goods(goods, "紅茶"), goods, categories);
        OrderSteps.checkout(OrderSteps.cart(categories));

        // The same date and 12:30 in the form the server stores, and that the status screen shows
        // before 取餐.
        String reserved = new SimpleDateFormat("yyyy/MM/dd").format(tomorrow.getTime()) + " 12:30";
        synchronized (server.state) {
            JsonObject order = server.state.orders.get(0);
            assertEquals("R", order.get("booking_type").getAsString());
            assertEquals(reserved, order.get("arrived_time").getAsString());
        }
        Activity status = OrderSteps.orderOfPayment();
        TextView pickUp = status.findViewById(R.id.time);
        assertTrue(AppRunner.idleUntil(() -> (reserved + " 取餐").equals(pickUp.getText().toString()), AppRunner.TIMEOUT_MS));
    }
}
