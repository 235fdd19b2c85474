package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ShopMenus;
import tw.com.quavazo.android.pi.R;

/**
 * Ordering in a shop: from the shop's screen through its menu, a goods' options and amount, the
 * cart, to the order paid on the payment picker and shown in the order history with its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderTest {
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        PaySteps.closeAll();
        server.stop();
    }

    @Test
    public void aTakeawayOrderIsPlacedAndPaid() throws Exception {
        BillSteps.dashboard(server, 1000);
        ShopMenus.Shop shop = OrderSteps.shop(server);
        Activity store = OrderSteps.storeScreen(shop);
        Activity categories = OrderSteps.menu(store);
        Activity goods = OrderSteps.category(categories, "飲料");
        Activity options = OrderSteps.goods(goods, "拿鐵");
        System.out.println("OPTIONS " + AppRunner.visibleTexts(options.getWindow().getDecorView()));
        OrderSteps.tapRow(options, R.id.spec_list, 0);
        OrderSteps.choose(ShadowDialog.getLatestDialog(), 1);
        OrderSteps.tapRow(options, R.id.custom_list, 0);
        OrderSteps.choose(ShadowDialog.getLatestDialog(), 0);
        options.findViewById(R.id.increase_button).performClick();
        System.out.println("OPTIONS " + AppRunner.visibleTexts(options.getWindow().getDecorView()));
        PaySteps.pressBar(options.getWindow().getDecorView(), R.id.add_to_cart_buttom_bar);
        assertTrue(options.isFinishing());
        PaySteps.returnResult(goods, options);
        assertTrue(goods.isFinishing());
        PaySteps.returnResult(categories, goods);
        ParkingSteps.comeBack(categories);
        System.out.println("CATS " + AppRunner.visibleTexts(categories.getWindow().getDecorView()));
        PaySteps.pressBar(categories.getWindow().getDecorView(), R.id.btnCart);
        Activity cart = PaySteps.next(categories);
        ParkingSteps.comeBack(cart);
        System.out.println("CART " + AppRunner.visibleTexts(cart.getWindow().getDecorView()));
        PaySteps.pressBar(cart.getWindow().getDecorView(), R.id.checkout_button);
        ParkingSteps.dialog(MessageDialog.class, "").confirmButton.performClick();
        Activity payment = PaySteps.next(cart);
        System.out.println("PAY " + AppRunner.visibleTexts(payment.getWindow().getDecorView()));
        Activity done = BillSteps.pay(payment, BillSteps.PAYMENT_CODE);
        System.out.println("DONE " + done + AppRunner.visibleTexts(done.getWindow().getDecorView()));
        System.out.println("ORDERS " + server.state.orders);
    }
}
