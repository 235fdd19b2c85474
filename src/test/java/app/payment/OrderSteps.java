package app.payment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.PiServer;
import server.ServerState;
import server.ShopCalls;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StoreRow;

/**
 * The steps of ordering in a shop, shared by the order tests: a shop with a menu on the stand-in
 * server (drinks with sizes and toppings, a breakfast combo), the shop's screen as the shop list
 * opens it, and a person walking the menu: a category, a goods, its options and amount.
 */
final class OrderSteps {
    static final String STORE_ID = "S100";
    static final String STORE_NAME = "小熊咖啡";

    private OrderSteps() {
    }

    /**
     * The shop, open, for takeaway and delivery: "飲料" with 拿鐵 (中杯 60, 大杯 75, a required
     * topping: 珍珠 +10 or 椰果 +5) and 紅茶 (30), and "套餐" with 早餐組合 (100: a 三明治 with a required
     * sauce, 番茄醬 or 起司 +15, and 紅茶 or 奶茶).
     */
    static ServerState.Shop shop(PiServer server) {
        return shop(server, STORE_ID);
    }

    /** The same shop under another store id. */
    static ServerState.Shop shop(PiServer server, String storeId) {
        ServerState.Shop shop = new ServerState.Shop();
        shop.id = storeId;
        shop.name = STORE_NAME;
        shop.lat = 25.04;
        shop.lng = 121.56;
        shop.phone = "0223456789";
        shop.city = "臺北市";
        shop.area = "信義區";
        shop.address = "松高路1號";
        shop.opens = "00:00";
        shop.closes = "24:00";
        shop.delivery = true;
        shop.deliveryDistance = 3000;
        synchronized (server.state) {
            server.state.shops.put(storeId, shop);
        }
        return withMenu(server, shop);
    }

    /** Gives a shop of the catalogue the menu above. */
    static ServerState.Shop withMenu(PiServer server, ServerState.Shop shop) {
        synchronized (server.state) {
            shop.categories.add(category("C1", "飲料", "1"));
            shop.categories.add(category("C2", "套餐", "2"));
            shop.products.add(json("{category_id:'C1',goods_id:'G1',goods_name:'拿鐵',is_combo:'N',is_hidden:'N',index_key:'1',image_url:'',"
                    + "spec:[{goods_spec_id:'P1',goods_spec_name:'中杯',goods_spec_price:'60'},"
                    + "{goods_spec_id:'P2',goods_spec_name:'大杯',goods_spec_price:'75'}],custom_set:['T1']}"));
            shop.products.add(json("{category_id:'C1',goods_id:'G2',goods_name:'紅茶',is_combo:'N',is_hidden:'N',index_key:'2',image_url:'',"
                    + "spec:[{goods_spec_id:'P3',goods_spec_name:'單一規格',goods_spec_price:'30'}],custom_set:[]}"));
            shop.products.add(json("{category_id:'C2',combo_group_id:'K1',combo_group_name:'早餐組合',is_combo:'Y',is_hidden:'N',index_key:'1',"
                    + "image_url:'',price:'100',combo_sub:[{combo_sub_id:'B1',combo_sub_name:'主食',goods:[" + subGoods("G3", "三明治", "P4", "'T2'") + "]},"
                    + "{combo_sub_id:'B2',combo_sub_name:'飲料',goods:[" + subGoods("G2", "紅茶", "P3", "") + "," + subGoods("G4", "奶茶", "P5", "") + "]}]}"));
            List<JsonObject> toppings = new ArrayList<>();
            toppings.add(topping("T1", "I1", "珍珠", "10"));
            toppings.add(topping("T1", "I2", "椰果", "5"));
            shop.customSets.put("T1", toppings);
            List<JsonObject> sauces = new ArrayList<>();
            sauces.add(topping("T2", "I3", "番茄醬", "0"));
            sauces.add(topping("T2", "I4", "起司", "15"));
            shop.customSets.put("T2", sauces);
        }
        return shop;
    }

    /** The shop's screen, opened with the shop as the shop list and the history pass it. */
    static Activity storeScreen(ServerState.Shop shop) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class);
        intent.putExtra("store", new StoreRow(new JSONObject(ShopCalls.item(shop, null, false).toString()), false));
        return PaySteps.start(intent);
    }

    /** The order's screen, from its payment to the shop in the transaction history. */
    static Activity orderOfPayment() throws Exception {
        Activity history = HistoryScreens.openHistory();
        HistoryScreens.transactionRow(history, STORE_NAME).performClick();
        Activity payment = HistoryScreens.next(history, TransactionDetailActivity3.class);
        HistoryScreens.press(payment.findViewById(R.id.mposButton));
        return HistoryScreens.next(payment, OrderDetailActivity.class);
    }

    /** From the shop's screen, takeaway: the menu's categories. */
    static Activity menu(Activity store) throws Exception {
        PaySteps.pressBar(store.getWindow().getDecorView(), R.id.bottom_button_bar_reservation);
        Activity categories = PaySteps.next(store);
        assertTrue(categories instanceof StoreCategoryActivity);
        return categories;
    }

    /** Taps a category of the menu: its goods, once they show. */
    static Activity category(Activity categories, String name) throws Exception {
        assertTrue(AppRunner.idleUntil(() -> PaySteps.findText(categories.getWindow().getDecorView(), name) != null,
                AppRunner.TIMEOUT_MS));
        PaySteps.clickText(categories.getWindow().getDecorView(), name);
        Activity goods = PaySteps.next(categories);
        RecyclerView list = goods.findViewById(R.id.goods_list);
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.getChildCount() > 0, AppRunner.TIMEOUT_MS));
        return goods;
    }

    /** Taps the goods or combo with this name in a category's list: its options screen. */
    static Activity goods(Activity goods, String name) throws Exception {
        RecyclerView list = goods.findViewById(R.id.goods_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.visibleTexts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                return PaySteps.next(goods);
            }
        }
        throw new AssertionError("no goods " + name + " in " + AppRunner.visibleTexts(list));
    }

    /**
     * Adds the goods as chosen to the cart: the options screen closes, and so does the category's
     * list it came from, back to the menu with its cart.
     */
    static void addToCart(Activity options, Activity goods, Activity categories) {
        PaySteps.pressBar(options.getWindow().getDecorView(), R.id.add_to_cart_buttom_bar);
        assertTrue(options.isFinishing());
        PaySteps.returnResult(goods, options);
        assertTrue(goods.isFinishing());
        PaySteps.returnResult(categories, goods);
        ParkingSteps.comeBack(categories);
    }

    /** The menu's cart button: the cart to confirm. */
    static Activity cart(Activity categories) throws Exception {
        PaySteps.pressBar(categories.getWindow().getDecorView(), R.id.btnCart);
        Activity cart = PaySteps.next(categories);
        ParkingSteps.comeBack(cart);
        return cart;
    }

    /** Checks out the cart and pays the order with the balance: the screen that follows. */
    static Activity checkout(Activity cart) throws Exception {
        PaySteps.pressBar(cart.getWindow().getDecorView(), R.id.checkout_button);
        ParkingSteps.dialog(MessageDialog.class, "").confirmButton.performClick();
        Activity payment = PaySteps.next(cart);
        assertTrue(payment instanceof ParkingFeePaymentActivity);
        return BillSteps.pay(payment, BillSteps.PAYMENT_CODE);
    }

    /** Picks the entry with this label in the bottom sheet that shows. */
    static void sheet(String label) {
        assertTrue(AppRunner.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), AppRunner.TIMEOUT_MS));
        View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.AbsListView items = listIn(root);
        assertNotNull("no list in the sheet", items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (AppRunner.visibleTexts(row).contains(label)) {
                items.performItemClick(row, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + label + " in the sheet");
    }

    private static android.widget.AbsListView listIn(View view) {
        if (view instanceof android.widget.AbsListView) {
            return (android.widget.AbsListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.AbsListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row at this position of one of the options screen's lists. */
    static void tapRow(Activity options, int listId, int position) {
        ListView list = options.findViewById(listId);
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position,
                AppRunner.TIMEOUT_MS));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** In an open choice dialog: picks the row at this position and confirms. */
    static void choose(android.app.Dialog dialog, int position) {
        ListView items = dialog.findViewById(R.id.itemList);
        View row = items.getAdapter().getView(position, null, items);
        ((AdapterView.OnItemClickListener) items.getOnItemClickListener()).onItemClick(items, row, position, position);
        dialog.findViewById(R.id.confirm).performClick();
    }

    private static String subGoods(String id, String name, String specId, String customSets) {
        return "{goods_id:'" + id + "',goods_name:'" + name + "',is_hidden:'N',"
                + "spec:{goods_spec_id:'" + specId + "',goods_spec_name:'單一規格',goods_spec_price:'0'},custom_set_id:[" + customSets + "]}";
    }

    private static JsonObject category(String id, String name, String index) {
        return json("{category_id:'" + id + "',name:'" + name + "',index_key:'" + index + "',is_enable:'Y',is_hidden:'N',"
                + "created_at:'2026-01-01 00:00:00',updated_at:'2026-01-01 00:00:00'}");
    }

    private static JsonObject topping(String set, String id, String name, String price) {
        return json("{custom_item_id:'" + id + "',custom_item_name:'" + name + "',custom_set_id:'" + set + "',custom_set_name:'" + (set.equals("T1") ? "加料" : "醬料") + "',"
                + "is_enable:'Y',is_multiple:'N',is_require:'Y',price:'" + price + "',store_id:'" + STORE_ID + "',"
                + "created_at:'2026-01-01 00:00:00',updated_at:'2026-01-01 00:00:00'}");
    }

    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
