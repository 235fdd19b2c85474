/*
 * Store detail screen built from the StoreRow passed in the store intent extra. onCreate binds the
 * views, loads the logo, and loads the cover on a background task. It then wires listeners for
 * calling the store, leaving, toggling the favorite, and starting delivery, reservation or menu
 * ordering, and finally enables buttons from the store's open state and receive mode. Ordering
 * flows use startActivityForResult, and onActivityResult chains them: a confirmed address or
 * reservation opens the menu, and a completed menu result is passed back to the caller. Leaving
 * with items in the temporary cart asks for confirmation and clears the cart.
 */
package app.payment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StoreRow;

public class StoreDetailActivity extends BaseActivity {

    /**
     * Store shown on this screen; read once from the store extra and forwarded to every activity
     * this screen starts.
     */
    StoreRow store;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout contentLayout;
    private ImageView coverImage;
    /**
     * Package-visible because CoverTarget sets the circular logo on it.
     */
    CircularImageView logoImage;
    /**
     * Package-visible so the favorite response listeners can swap the star image.
     */
    ImageView favoriteIcon;
    /**
     * Local copy of the store's favorite state. It starts from store.isFavorite, flips only when a
     * favorite request returns success, and FavoriteClickListener reads it to pick add or remove.
     */
    boolean favorite;
    private ImageView leaveStoreButton;
    private BottomButtonBar deliveryButton;
    private BottomButtonBar reservationButton;
    private TextView storeNameView;
    private TextView openingTimeView;
    private TextView phoneView;
    private LinearLayout phoneLayout;
    private TextView addressView;
    private HeaderView header;
    private LinearLayout bottomBar;
    private BottomButtonBar orderButton;

    // ---------- Lifecycle ----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        themeResId = R.string.screen_store_detail;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        Intent intent = getIntent();
        store = (StoreRow) intent.getSerializableExtra("store");

        // Without a store the method returns before any view is bound or any listener is set, so
        // the screen shows only the bare layout.
        if (null == store) {
            return;
        }
        favorite = store.isFavorite();

        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        coverImage = (ImageView) findViewById(R.id.cover);
        leaveStoreButton = (ImageView) findViewById(R.id.leave_store_button);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        deliveryButton = (BottomButtonBar) findViewById(R.id.bottom_button_bar_delivery);

        reservationButton = (BottomButtonBar) findViewById(R.id.bottom_button_bar_reservation);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        orderButton = (BottomButtonBar) findViewById(R.id.bottom_button_bar_order);

        addressView = (TextView) findViewById(R.id.address_view);
        phoneView = (TextView) findViewById(R.id.phone_view);
        openingTimeView = (TextView) findViewById(R.id.opening_time_view);
        storeNameView = (TextView) findViewById(R.id.store_name_view);
        storeNameView.setText(store.getStoreName());

        logoImage = (CircularImageView) findViewById(R.id.logo_view);
        // The logo loads through the image loader with centerCrop and dontAnimate, and CoverTarget
        // draws it as a circle.
        ImageRequestManager requestManager = BitmapUtil.with(this);
        String logo = store.getLogo();
        ImageRequestBuilder logoRequest = (ImageRequestBuilder) requestManager.from(String.class).load(logo);
        new ImageBitmapLoadProvider<>(logoRequest, logoRequest.streamLoader, logoRequest.fileLoader, logoRequest.optionsApplier)
                .centerCrop().dontAnimate().into(new CoverTarget(this, logoImage));

        header = (HeaderView) findViewById(R.id.header);

        final StoreDetailActivity activity = this;
        // The cover is fetched on a background thread because loadCoverBitmap waits on the
        // loader's result with get; the views are updated afterwards in onPostExecute on the main
        // thread.
        new AsyncTask() {

            @Override
            protected final Object doInBackground(Object[] params) {
                return loadCoverBitmap();
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                Rect rect = new Rect();
                // The bottom layout's visible bounds give how much of the screen height it takes.
                activity.bottomLayout.getGlobalVisibleRect(rect);

                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) activity.coverImage.getLayoutParams();
                coverParams.height = DisplayDensity.screenHeight;
                activity.coverImage.setLayoutParams(coverParams);

                // Content height is the screen height minus 20 dp and the bottom layout's visible
                // height. For a screen height of 1920 at density 3 with a 180-high bottom layout,
                // this gives 1920 - 60 - 180 = 1680.
                int contentHeight = DisplayDensity.screenHeight - (int) (20 * DisplayDensity.density) - (rect.bottom - rect.top);
                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) activity.contentLayout.getLayoutParams();
                contentParams.height = contentHeight;
                activity.contentLayout.setLayoutParams(contentParams);

                // A null bitmap, as when loading threw one of the caught exceptions, falls back to
                // the bundled cover. Either way the header is set up again with the cover view.
                if (bitmap != null) {
                    activity.coverImage.setImageBitmap(bitmap);
                    activity.header.setHeader(activity.coverImage);
                } else {
                    activity.coverImage.setImageResource(R.drawable.bg_store_cover);
                    activity.header.setHeader(activity.coverImage);
                }
            }

            private Bitmap loadCoverBitmap() {
                Bitmap bitmap = null;
                try {
                    ImageRequestManager coverManager = BitmapUtil.with(StoreDetailActivity.this);
                    String cover = store.getCover();
                    ImageRequestBuilder coverRequest = (ImageRequestBuilder) coverManager.from(String.class).load(cover);
                    // Blocks until the loader delivers the bitmap. Only ExecutionException and
                    // InterruptedException are caught, and both leave the result null.
                    bitmap = (Bitmap) new ImageBitmapLoadProvider<>(coverRequest, coverRequest.streamLoader,
                            coverRequest.fileLoader, coverRequest.optionsApplier).into(-1, -1).get();
                } catch (ExecutionException | InterruptedException e) {
                }
                return bitmap;
            }

        }.execute();
        // Runs right after execute, before the cover arrives: the cover is sized to the full
        // screen height and shows the bundled placeholder, which onPostExecute later replaces.
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        coverParams.height = DisplayDensity.screenHeight;
        coverImage.setLayoutParams(coverParams);
        coverImage.setImageResource(R.drawable.bg_store_cover);
        header.setHeader(coverImage);

        // A null phone number leaves the layout's text in place; the same holds for the opening
        // time below.
        if (null != store.getPhoneNumber()) {
            phoneView.setText(store.getPhoneNumber());
        }

        // City, area and address are joined with no separator.
        String address = store.getCity() + store.getArea() + store.getAddress();
        addressView.setText(address);

        // Tapping the phone row asks for confirmation first; the dialog calls back onConfirm or
        // onCancel through its listener field.
        final class CallClickListener implements View.OnClickListener, BaseDialog.ConfirmListener {
            @Override
            public final void onClick(View v) {
                MessageDialog dialog = new MessageDialog(activity, R.string.msg_call_store);
                AppUtil.getInstance();
                dialog.confirmButton.setText("確認");
                AppUtil.getInstance();
                dialog.cancelButton.setText("取消");
                dialog.listener = this;
                dialog.show();
            }

            @Override
            public final void onCancel() {
            }

            @Override
            public final void onConfirm() {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // places the call. A missing dialer app is reported, not thrown.
                    String phoneNumber = "tel:" + activity.store.getPhoneNumber();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtil.reportException(e);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        }
        phoneLayout.setOnClickListener(new CallClickListener());

        if (null != store.getOpeningTimeDesc()) {
            openingTimeView.setText(store.getOpeningTimeDesc());
        }

        favoriteIcon.setImageResource(store.isFavorite() ? R.drawable.icon_star_full : R.drawable.icon_star);
        favoriteIcon.setOnClickListener(new FavoriteClickListener(this));

        // Leave button: with items in the temporary cart it asks before leaving; otherwise it
        // finishes at once with RESULT_CANCELED.
        final class LeaveStoreClickListener implements View.OnClickListener, BaseDialog.ConfirmListener {

            @Override
            public final void onClick(View view) {
                if (TempProductStore.getInstance().getAllTempProducts().size() > 0) {
                    MessageDialog dialog = new MessageDialog(activity, R.string.msg_leave_store_cart);
                    AppUtil.getInstance();
                    dialog.confirmButton.setText("離開商家");
                    AppUtil.getInstance();
                    dialog.cancelButton.setText("返回");
                    dialog.listener = this;
                    dialog.show();
                } else {
                    Intent resultIntent = new Intent();
                    activity.setResult(RESULT_CANCELED, resultIntent);
                    activity.finish();
                }
            }

            @Override
            public final void onCancel() {
            }

            @Override
            public final void onConfirm() {
                try {
                    // The cart is cleared before finishing. If clearing throws SQLException, the
                    // exception is reported and the screen still finishes.
                    TempProductStore.getInstance().clearAllProducts();
                } catch (SQLException e) {
                    AppUtil.reportException(e);
                }
                Intent resultIntent = new Intent();
                activity.setResult(RESULT_CANCELED, resultIntent);
                activity.finish();
            }
        }
        leaveStoreButton.setOnClickListener(new LeaveStoreClickListener());

        // Delivery path: records is_store_delivery as true, then opens AddressEditActivity with
        // request 21. onActivityResult opens the menu when that request returns RESULT_OK.
        deliveryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                AppUtil.EncryptedPrefs preferences = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                preferences.putString("is_store_delivery", "true");
                // apply is called only when the prefs object holds an editor.
                if (preferences.editor != null) {
                    preferences.editor.apply();
                }

                Intent loginIntent = new Intent(activity, AddressEditActivity.class);
                loginIntent.putExtra("store", activity.store);
                loginIntent.putExtra("is_from_cart", false);
                activity.startActivityForResult(loginIntent, 21);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        });

        // The two labels for the order-mode dialog; their order must match the which values 0 and
        // 1 handled in DeliveryModeClickListener.
        String reservation = "現在點餐";
        String prereservation = "預約點餐";
        String[] items = new String[]{reservation, prereservation};

        // Reservation button handler: marks the order as not delivery, then either opens the menu
        // directly or, for the two listed store ids, offers a choice between the two items.
        final class DeliveryModeClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
            private StoreDetailActivity activity;
            private String[] items;

            DeliveryModeClickListener(StoreDetailActivity activity, String[] items) {
                this.activity = activity;
                this.items = items;
            }

            @Override
            public final void onClick(View view) {
                AppUtil.EncryptedPrefs preferences = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                preferences.putString("is_store_delivery", "false");
                if (preferences.editor != null) {
                    preferences.editor.apply();
                }
                // Only these stores let the user choose between ordering now and reserving
                if (!this.activity.store.getId().equals("MT5728ZOINE22W50CE5O")
                        && !this.activity.store.getId().equals("MT742UPHQ8X6YEZ09R7X")) {
                    this.activity.openOrderPage();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("點餐")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setItems(items, this);
                builder.create().show();
            }

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // which is the index into items. 0 sets reservation_order to an empty string and
                // opens the menu; 1 starts ReservationActivity with request 235, whose RESULT_OK
                // opens the menu; other values do nothing.
                switch (which) {
                    case 0: {
                        AppUtil.EncryptedPrefs preferences = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                        preferences.putString("reservation_order", "");
                        if (preferences.editor != null) {
                            preferences.editor.apply();
                        }
                        this.activity.openOrderPage();
                        return;
                    }
                    case 1: {
                        Intent reservationIntent = new Intent(this.activity, ReservationActivity.class);
                        reservationIntent.putExtra("store", this.activity.store);
                        this.activity.startActivityForResult(reservationIntent, 235);
                        this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        reservationButton.setOnClickListener(new DeliveryModeClickListener(this, items));

        // Menu button opens StoreCategoryActivity directly with request 41 and writes no delivery
        // flag.
        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Intent productMenuIntent = new Intent(activity, StoreCategoryActivity.class);
                productMenuIntent.putExtra("store", activity.store);
                activity.startActivityForResult(productMenuIntent, 41);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        });

        String mode = store.getStoreReceiveMode();
        // Both mode buttons start disabled, so an open store whose mode is not B, P or D leaves
        // both disabled.
        deliveryButton.disable();
        reservationButton.disable();

        // A closed store hides both mode buttons and the bottom bar, shows the order button, and
        // skips the mode checks.
        if (!store.isOpen()) {
            reservationButton.setVisibility(View.GONE);
            deliveryButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            orderButton.setVisibility(View.VISIBLE);
            return;
        } else if ("B".equals(mode)) {
            deliveryButton.enable();
            reservationButton.enable();
        } else if ("P".equals(mode)) {
            deliveryButton.disable();
            reservationButton.enable();
        } else if ("D".equals(mode)) {
            deliveryButton.enable();
            reservationButton.disable();
        }

    }

    /**
     * Opens the store's menu with request 41 for the reservation flows; onActivityResult passes a
     * RESULT_OK from it back to this screen's caller.
     */
    private void openOrderPage() {
        Intent productMenuIntent = new Intent(StoreDetailActivity.this, StoreCategoryActivity.class);
        productMenuIntent.putExtra("store", store);
        startActivityForResult(productMenuIntent, 41);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees image memory when the screen goes away. It runs the image cache cleaner, clears
        // the loader's bitmap pool and memory cache, drops the cover and logo drawables, and
        // requests a garbage collection.
        BitmapUtil imageLoader = BitmapUtil.get(this);
        ImageCacheCleaner.clean();
        imageLoader.bitmapPool.clearMemory();
        imageLoader.memoryCache.clearMemory();

        unbindDrawables(coverImage);
        unbindDrawables(logoImage);
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 21 for address edit, 41 for the store menu and 235 for reservation,
        // and 210 acts only on result code 1100. Any other code is ignored.
        switch (requestCode) {

            case 21:

                switch (resultCode) {

                    // A confirmed address moves on to the store menu, started the same way as in
                    // openOrderPage.
                    case RESULT_OK: {
                        Intent productMenuIntent = new Intent(StoreDetailActivity.this, StoreCategoryActivity.class);
                        productMenuIntent.putExtra("store", store);
                        startActivityForResult(productMenuIntent, 41);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                        break;

                    default:
                        break;
                }

                break;

            case 41:

                switch (resultCode) {

                    case RESULT_OK: {
                        // The menu's result data is handed to this screen's caller unchanged, and
                        // this screen closes.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                        break;

                    default:
                        break;
                }

                break;

            case 210: {
                // Result code 1100 broadcasts a local change_dashboard_page request with
                // page_index 0, then returns 1100 to the caller and finishes.
                if (resultCode == 1100) {
                    Intent intent = new Intent("change_dashboard_page");
                    intent.putExtra("page_index", 0);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    setResult(1100);
                    finish();
                }
            }
            break;

            case 235: {
                if (resultCode == RESULT_OK) {
                    openOrderPage();
                }
            }
            break;

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the leave button: with cart items it asks first; without them it finishes
        // with RESULT_CANCELED.
        if (TempProductStore.getInstance().getAllTempProducts().size() > 0) {
            MessageDialog dialog = new MessageDialog(this, R.string.msg_leave_store_cart);
            AppUtil.getInstance();
            dialog.confirmButton.setText("離開商家");
            AppUtil.getInstance();
            dialog.cancelButton.setText("返回");
            final StoreDetailActivity activity = this;
            BaseDialog.ConfirmListener confirmListener = new BaseDialog.ConfirmListener() {

                @Override
                public final void onConfirm() {
                    try {
                        // Confirming also sets reservation_order to an empty string before
                        // clearing the cart. An SQLException from clearing is reported and the
                        // screen still finishes.
                        AppUtil.EncryptedPrefs preferences = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                        preferences.putString("reservation_order", "");
                        if (preferences.editor != null) {
                            preferences.editor.apply();
                        }

                        TempProductStore.getInstance().clearAllProducts();
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                    }
                    Intent resultIntent = new Intent();
                    activity.setResult(RESULT_CANCELED, resultIntent);
                    activity.finish();
                }

                @Override
                public final void onCancel() {

                }
            };
            dialog.listener = confirmListener;
            dialog.show();
        } else {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    }

}
