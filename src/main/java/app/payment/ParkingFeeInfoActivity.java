/*
 * Shows the user's vehicles as tappable rows in one of two modes, chosen by the "parking_fee_item"
 * extra read in onCreate. Street mode lists StreetVehicleStore entries under a header and a linked
 * notice. The other mode lists VehicleRowStore entries and, when online, fetches a vehicle's link
 * list before opening its detail. Every onResume rebuilds the rows and registers a local broadcast
 * receiver, and onPause unregisters it. A broadcast makes the receiver call onResume again, which
 * redraws the list. Add flows start AddVehicleActivity for a result, and onActivityResult turns a
 * returned vehicle into a VehicleSettingActivity launch.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StreetVehicleRow;
import tw.com.quavazo.android.pi.rows.VehicleRow;

public class ParkingFeeInfoActivity extends BaseActivity {
    /**
     * Emptied and refilled on every resume by loadStreetVehicles or loadVehicles.
     */
    private LinearLayout vehicleContainer;
    /**
     * Non-null only between onResume and onPause, and that null check decides whether onResume
     * registers a new receiver.
     */
    private VehicleUpdateReceiver updateReceiver;

    /**
     * Read once in onCreate. Only the exact value "STREET_PARKING_TAIPEI" selects street mode, and
     * a null or any other value gives the normal vehicle list.
     */
    private String parkingFeeItem;
    private TextView noticeView;
    private TextView headerView;

    // 本地廣播
    public final class VehicleUpdateReceiver extends BroadcastReceiver {
        /**
         * Holds the enclosing activity, so the receiver can only be created from inside an
         * instance of it.
         */
        private ParkingFeeInfoActivity activity;

        public VehicleUpdateReceiver() {
            this.activity = ParkingFeeInfoActivity.this;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Both update actions are handled the same way. onResume finds the receiver already
            // registered and so only rebuilds the rows.
            if ("tw.com.quavazo.android.pi.services.action.BCAST_VEHICLE_UPDATE".equals(intent.getAction())) {
                // 重轉頁面
                this.activity.onResume();
            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_STREET_VEHICLE_UPDATE".equals(intent.getAction())) {
                // 重轉頁面
                this.activity.onResume();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_parking_fee_info;
        super.onCreate(savedInstanceState);

        // 設定內容
        setContentView(R.layout.activity_parking_fee_info);

        String vehicleNo = getIntent().getStringExtra("vehicle_no");
        String vehicle_type = getIntent().getStringExtra("vehicle_type");
        String gov_source = getIntent().getStringExtra("gov_source");
        parkingFeeItem =  getIntent().getStringExtra("parking_fee_item");

        // When this extra is "true", AddVehicleActivity opens at once with the passed vehicle
        // number and type, and its result comes back under request code 222.
        String isDirectionToBindingCar = getIntent().getStringExtra("direction_to_binding_car");
        if (isDirectionToBindingCar != null && "true".equals(isDirectionToBindingCar)) {
            String vehicle_no = getIntent().getStringExtra("vehicle_no");
            String vehicle_type2 = getIntent().getStringExtra("vehicle_type");
            final Intent intent = new Intent(this, AddVehicleActivity.class);
            intent.putExtra("vehicle_no", vehicle_no);
            intent.putExtra("vehicle_type", vehicle_type2);
            startActivityForResult(intent, 222);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // All three extras must be non-null, and a stored binding must exist for that vehicle,
        // before the detail screen opens straight away.
        if (vehicleNo != null && vehicle_type != null && gov_source != null) {
            if (VehicleBindingRepository.getInstance().queryBinding(vehicleNo, vehicle_type, gov_source) != null) {
                openVehicleDetail(vehicleNo, vehicle_type);
            }
        }




        // 設定標題
        setTitleText("車號設定");
        // 設定右邊點擊
        final ParkingFeeInfoActivity activity = this;
        // The right header button opens ExitActivity with the same slide animation the other
        // screens use.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(activity, ExitActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // 車輛容器
        vehicleContainer = (LinearLayout) findViewById(R.id.vehicleContainer);

        noticeView = (TextView) findViewById(R.id.noticeView);

        headerView = (TextView) findViewById(R.id.headerView);


        // The notice is styled only in street mode. Each span covers offsets 5 to 13, end
        // exclusive, which is characters 5 through 12.
        if(parkingFeeItem!=null&&parkingFeeItem.equals("STREET_PARKING_TAIPEI")){


            SpannableString spannableString = new SpannableString("台北市超過60個公有停車場支援「車牌辨識智慧進出」服務，可於車輛駛離停車場時直接以 SamplePay 自動扣繳停車費，不需自行操作繳費就能便利停車。請設定您的車號約定自動扣繳停車費。");
            //底線
            spannableString.setSpan(new UnderlineSpan(), 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //藍色
            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The same range gets underline, blue text and a click span, so the visible link
            // matches the area that can be tapped.
            spannableString.setSpan(new PmaSiteSpan(this), 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noticeView.setText(spannableString);
            // Without LinkMovementMethod, the TextView does not pass taps to the PmaSiteSpan.
            noticeView.setMovementMethod(LinkMovementMethod.getInstance());
        }




    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 若未註冊廣播
        if (this.updateReceiver == null) {
            this.updateReceiver = new VehicleUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_VEHICLE_UPDATE");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_STREET_VEHICLE_UPDATE");

            // 註冊廣播
            LocalBroadcastManager.getInstance(this).registerReceiver(this.updateReceiver, intentFilter);
        }

        // The mode is checked again on each resume. The right icon is set only in the normal mode.
        if(parkingFeeItem!=null&&parkingFeeItem.equals("STREET_PARKING_TAIPEI")){
            loadStreetVehicles();
            showStreetNotice();

        }else {

            // 設定右邊圖示
            this.setRightIcon(R.drawable.ic_qa_after);
            loadVehicles();
        }
    }

    /**
     * Street mode: the header names the Taipei public car parks' plate-recognition payment above
     * the linked notice set up in onCreate.
     */
    private void showStreetNotice() {
        headerView.setText("北市公有停車場 車牌辨識自動扣繳");
        headerView.setVisibility(View.VISIBLE);
        noticeView.setVisibility(View.VISIBLE);
    }

    private void loadStreetVehicles(){

        // Clearing first stops repeated resumes, including ones from broadcasts, from adding
        // duplicate rows.
        this.vehicleContainer.removeAllViews();

        CopyOnWriteArrayList<StreetVehicleRow> streetVehicles = StreetVehicleStore.getInstance().getAll();

        for (final StreetVehicleRow streetVehicle : streetVehicles) {

            final ParkingFeeInfoActivity activity = this;
            PrefixedRowView item = createVehicleItem(streetVehicle.getCarNo(), "", R.drawable.ic_licenseplate_after, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Existing street vehicles open with "false" for is_show_bind_okmsg. Only a
                    // newly added one, through request code 229, passes "true".
                    activity.openStreetVehicleDetail(streetVehicle.getCarNo(), streetVehicle.getCarType(), "false");
                }
            });
            this.vehicleContainer.addView(item);
        }

        // 需要加入車牌
        if (streetVehicles.size() < 20) {
            // 文字
            final ParkingFeeInfoActivity activity = this;
            // The add row appears only while there are fewer than 20 vehicles: with 19 it shows,
            // with 20 it does not. It leads to the terms screen under request code 231.
            PrefixedRowView item = createVehicleItem("新增約定車號", "", R.drawable.ic_licenseplate_before, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    Intent intent = new Intent(activity, TermsActivity.class);
                    intent.putExtra("connect_url", "https://www.wallet-app.example/parking_service.html");
                    intent.putExtra("term", true);
                    activity.startActivityForResult(intent, 231);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            // The add row's title uses the link colour so it stands apart from the vehicle rows.
            item.setTitileColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.link_text_blue));
            this.vehicleContainer.addView(item);
        }

    }



    // 載入車輛
    private void loadVehicles() {
        // Same clear-then-fill rule as the street list.
        this.vehicleContainer.removeAllViews();

        // 取得車輛
        CopyOnWriteArrayList<VehicleRow> vehicles = VehicleRowStore.getInstance().getAllVehicles();
        for (final VehicleRow vehicle : vehicles) {
            // 添加車輛
            final ParkingFeeInfoActivity activity = this;

            PrefixedRowView item = this.createVehicleItem(vehicle.getVehicleNo(), "", R.drawable.ic_licenseplate_after, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Offline, the detail opens from local data at once. Online, the detail opens
                    // only when BindingResponseListener has stored the fetched link statuses.
                    if (!AppUtil.getInstance().isNetworkAvailable()) {
                        activity.openVehicleDetail(vehicle.getVehicleNo(), vehicle.getVehicleType());
                    } else {
                        String vehicleType = vehicle.getVehicleType();
                        String vehicleNo = vehicle.getVehicleNo();
                        try {
                            JSONObject params = new JSONObject();
                            params.put("vehicle_no", vehicleNo);
                            params.put("vehicle_type", vehicleType);

                            // request
                            ApiRequest2 request = new ApiRequest2(
                                    AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/link/list"),
                                    params,
                                    new BindingResponseListener(activity, vehicleNo, vehicleType),
                                    new BindingErrorListener(activity)
                            );
                            // The request holds the activity through a weak reference, so a
                            // pending request does not keep the activity alive by that reference.
                            request.contextRef = new WeakReference<>(activity);
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (Exception exception) {
                            // A failure to build the parameters or queue the request is only
                            // reported, and the tap then does nothing visible.
                            AppUtil.reportException(exception);
                        }
                    }
                }
            });
            // 寫入容器
            this.vehicleContainer.addView(item);
        }
        // 需要加入車牌
        if (vehicles.size() < 20) {
            // 文字
            final ParkingFeeInfoActivity activity = this;
            PrefixedRowView item = this.createVehicleItem("新增車號", "", R.drawable.ic_licenseplate_before, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // 動作
                    Intent intent = new Intent(activity, AddVehicleActivity.class);
                    activity.startActivityForResult(intent, 222);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            item.setTitileColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.link_text_blue));
            this.vehicleContainer.addView(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 222 comes from AddVehicleActivity in normal mode, including the launch in onCreate. 231
        // comes from the terms screen, and 229 from adding a street vehicle.
        switch (requestCode) {
            case 222:
                // A cancelled result or missing extras open nothing.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String vehicleNo = data.getExtras().getString("vehicle_no");
                    String vehicleType = data.getExtras().getString("vehicle_type");
                    this.openVehicleDetail(vehicleNo, vehicleType);
                }
                break;
            case 231:
                // 同意條款後新增約定車號
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, AddVehicleActivity.class);
                    intent.putExtra("parking_fee_item", "STREET_PARKING_TAIPEI");
                    startActivityForResult(intent, 229);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case 229:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    // The street add flow returns "car_no"/"car_type" keys, unlike the
                    // "vehicle_no"/"vehicle_type" keys read for 222.
                    String vehicleNo = data.getExtras().getString("car_no");
                    String vehicleType = data.getExtras().getString("car_type");
                    this.openStreetVehicleDetail(vehicleNo, vehicleType, "true");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消註冊
        if (this.updateReceiver != null) {
            // Unregistering here and clearing the field lets the next onResume register a new
            // receiver.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.updateReceiver);
            this.updateReceiver = null;
        }
    }



    // 建立車輛項目
    private PrefixedRowView createVehicleItem(String title, String lastText, int prefixImage, final View.OnClickListener listener) {
        // 車牌
        PrefixedRowView rowView = new PrefixedRowView(this);
        rowView.setTitle(title);
        rowView.prefixImage.setVisibility(View.GONE);
        rowView.setLastText(lastText);
        rowView.setLastTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.row_value_gray));
        rowView.setPrefixImage(prefixImage);
        rowView.setOnClickListener(listener);
        // 回傳
        return rowView;
    }

    /**
     * Package-private so BindingResponseListener can open the detail after saving the vehicle's
     * link statuses.
     */
    final void openVehicleDetail(String vehicleNo, String vehicleType) {
        Intent intent = new Intent(this, VehicleSettingActivity.class);
        intent.putExtra("vehicle_type", vehicleType);
        intent.putExtra("vehicle_no", vehicleNo);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    /**
     * Passes the "car_*" keys and the street mode marker, unlike openVehicleDetail, which passes
     * only "vehicle_*" keys.
     */
    private void openStreetVehicleDetail(String carNo, String carType, String isShowBindOkmsg) {
        Intent intent = new Intent(this, VehicleSettingActivity.class);
        intent.putExtra("car_type", carType);
        intent.putExtra("car_no", carNo);
        intent.putExtra("parking_fee_item", "STREET_PARKING_TAIPEI");
        intent.putExtra("is_show_bind_okmsg", isShowBindOkmsg);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

}
