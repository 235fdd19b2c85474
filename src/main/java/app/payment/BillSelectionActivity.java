/*
 * Screen where the user picks up to 10 bills to pay and submits them for an amount calculation.
 * onCreate reads the query extras and inflates the header that matches the bill source: platform
 * water, vehicle or district, or the non-platform parking fee. It then starts loadBills, which
 * fills a BillAdapter off the UI thread. Row taps and the select-all checkbox change the adapter's
 * selection, and refreshSelection rebuilds the selected-bill lists that the submit listener
 * serialises and copies into the shared TransactionRow. The reply goes to
 * BillAmountResponseListener or BillAmountErrorCallback, and the payment screen's result returns
 * through onActivityResult.
 */
package app.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformAmountQueryResponse;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformBill;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.ReceiverUser;
import tw.com.quavazo.android.pi.rows.ParkingFeeBillRow;
import tw.com.quavazo.android.pi.rows.ParkingFeeUnPayBillRow;
import tw.com.quavazo.android.pi.rows.QueryPaymentSelectedBill;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class BillSelectionActivity extends BaseActivity implements BillAdapter.OnItemClickListener {
	ConfirmDialog dialog;
	private RecyclerView recyclerView;
	private BillAdapter adapter;
	/**
	 * Set from the is_platform extra; it decides which header, bill lists and request body the
	 * screen uses.
	 */
	private boolean isPlatform;
	private boolean allSelected = false;

	private int clickCount = 0;
	private String waterNumber;
	private String vehicleNo;
	private String vehicleType;
	private String govSource;

	/**
	 * Selected bills for the platform flow, rebuilt by refreshSelection and serialised as
	 * bill_list on submit; parkingFeeBills plays the same role for the non-platform flow.
	 */
	private List<PlatformBill> platformBills;
	private List<ParkingFeeBillRow> parkingFeeBills;

	// 裝一些Platform或是ParkingFeeUnPay的Bill
	private List<Object> bills;

	private List<QueryPaymentSelectedBill> selectedBills;
	/**
	 * Package-visible so BillAmountResponseListener can pass it on as the txn extra; created at
	 * the end of onCreate and filled in on submit.
	 */
	TransactionRow transaction;

	private TextView messageText;
	private ImageView checkbox;
	private BottomButtonBar submitButton;

	/* 載入帳單的任務 */
	private AsyncTask<Void, Void, Void> loadTask;

	private ViewStub waterStub;
	private ViewStub carStub;
	private ViewStub districtStub;
	private ViewStub detailStub;
	private ViewStub infoStub;

	/**
	 * The water number, the vehicle number or the literal "district", depending on which header
	 * onCreate chose; it is passed on to the next screen.
	 */
	String feeNo;

	private String district;

	/**
	 * Holds a ParkingFeeUnPayBillRow or a PlatformQueryInfo depending on isPlatform, and the
	 * submit listener casts it to match.
	 */
	private Object queryInfo;

	private View.OnClickListener submitListener;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		themeResId = R.string.screen_bill_selection;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_selection);
		setToolbarTitle(R.string.title_bill_selection);
		initToolbar();

		Intent intent = getIntent();
		isPlatform = intent.getBooleanExtra("is_platform", false);

		waterNumber = intent.getStringExtra("water_fee_number");
		vehicleNo = intent.getStringExtra("vehicle_no");
		vehicleType = intent.getStringExtra("vehicle_type");
		district = intent.getStringExtra("district");

		messageText = (TextView) findViewById(R.id.bill_message);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		submitButton = (BottomButtonBar) findViewById(R.id.submit_button);

		districtStub = (ViewStub) findViewById(R.id.viewstub_district);
		carStub = (ViewStub) findViewById(R.id.viewstub_car);
		waterStub = (ViewStub) findViewById(R.id.viewstub_water);
		detailStub = (ViewStub) findViewById(R.id.bill_top_detail);
		infoStub = (ViewStub) findViewById(R.id.bill_detail_info);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);

		messageText.setText("請勾選欲繳費項目，單次交易上限 10 筆");

		if (!isPlatform) {
			carStub.inflate();
			infoStub.inflate();

			TextView feeNumber = (TextView) findViewById(R.id.can_pay_vehicle_number);

			checkbox = (ImageView) findViewById(R.id.bill_check);
			checkbox.setOnClickListener(selectAllListener);

			vehicleNo = intent.getStringExtra("vehicle_no");
			vehicleType = intent.getStringExtra("vehicle_type");
			govSource = intent.getStringExtra("gov_source");
			queryInfo = intent.getSerializableExtra("parking_fee_query_info");

			feeNumber.setText(vehicleNo);
			feeNo = vehicleNo;

			// Bills load only when the query info and both vehicle fields are present; otherwise
			// no adapter exists and the select-all checkbox does nothing.
			if (null != queryInfo && null != vehicleNo && null != vehicleType) {
				loadBills(queryInfo);
			}

			ImageView img = (ImageView) findViewById(R.id.car_license_img);
			// Type "C" gets the car plate icon; anything else, null included, gets the motorcycle
			// icon.
			if ("C".equals(vehicleType)) {
				img.setImageResource(R.drawable.ic_tr_licenseplate_car);
			} else {
				img.setImageResource(R.drawable.ic_tr_licenseplate_moto);
			}
		} else {
			// The first present extra among water number, vehicle and district picks the header;
			// if none is present, no header is inflated and feeNo stays null.
			if (null != waterNumber) {
				waterStub.inflate();
				detailStub.inflate();

				TextView numberTextView = (TextView) findViewById(R.id.bill_water_number);
				numberTextView.setText(waterNumber);
				feeNo = waterNumber;
			} else if (null != vehicleNo && null != vehicleType) {
				carStub.inflate();
				infoStub.inflate();

				TextView numberTextView = (TextView) findViewById(R.id.can_pay_vehicle_number);
				numberTextView.setText(vehicleNo);
				govSource = getIntent().getStringExtra("gov_source");
				feeNo = vehicleNo;

				ImageView img = (ImageView) findViewById(R.id.car_license_img);
				if (vehicleType.equals("C")) {
					img.setImageResource(R.drawable.ic_tr_licenseplate_car);
				} else {
					img.setImageResource(R.drawable.ic_tr_licenseplate_moto);
				}
			} else if (null != district) {
				districtStub.inflate();
				detailStub.inflate();

				TextView areaTextView = (TextView) findViewById(R.id.fee_area);
				areaTextView.setText("- " + district + "醫院 -");
				feeNo = "district";
			}

			checkbox = (ImageView) findViewById(R.id.bill_check);
			checkbox.setOnClickListener(selectAllListener);

			// Platform bills always come from the platform_query_info extra, whichever header was
			// chosen.
			queryInfo = intent.getSerializableExtra("platform_query_info");
			if (null != queryInfo) {
				loadBills(queryInfo);
			}

		}

		// 送出結帳
		submitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// BillAmountResponseListener or BillAmountErrorCallback hides this indicator once
				// the request finishes.
				showLoading();

				try {
					JSONObject jsonObject = new JSONObject();

					/* 產出後台所需要的jsonarray */

					ReceiverUser receiverUser = null;

					if (isPlatform) {
						Gson gson = new Gson();
						// The bills are serialised with Gson and re-parsed into a JSONArray, so
						// they nest as a JSON array and not as a quoted string.
						jsonObject.put("bill_list", new JSONArray(
								gson.toJson(platformBills)));

						PlatformQueryInfo queryInfo = (PlatformQueryInfo) BillSelectionActivity.this.queryInfo;

						receiverUser = new ReceiverUser(
								queryInfo.receiver_user.id,
								queryInfo.receiver_user.name);

						if (waterNumber != null) { // water bill
							jsonObject.put("gov_source", "taipei");
							jsonObject.put("bill_type", "water_bill");
						} else if (vehicleNo != null && vehicleType != null){ // car bill
							jsonObject.put("gov_source", "taipei");
							jsonObject.put("bill_type", "parking_fee");
						} else if (district != null) { // district
							jsonObject.put("gov_source", "taipei");
							jsonObject.put("bill_type", "registration_fee");
						}

						// get(0) relies on the submit button being enabled only while
						// refreshSelection has found at least one selected bill.
						QueryPaymentSelectedBill selectedBill = selectedBills
								.get(0);

						// The purpose choice below uses isEmpty tests, which, unlike the null
						// checks for bill_type above, also skip empty strings; an empty water
						// number therefore falls through to the vehicle test here.
						transaction.setTransType("4");
						transaction.setType("1");

						// 處理 txn 部分
						if (!TextUtils.isEmpty(waterNumber)) {
							transaction.setPurpose("13");
							transaction.setWaterNumber(waterNumber);
						} else if (!TextUtils.isEmpty(vehicleNo)
								&& !TextUtils.isEmpty(vehicleType)) {
							transaction.setPurpose("14");
							transaction.setVehicleNo(vehicleNo);
						} else if (!TextUtils.isEmpty(district)) {
							transaction.setPurpose("15");
						}

						transaction.setIsPlatform(isPlatform);

						transaction.setReceiverId(queryInfo.receiver_user.id);
						transaction
								.setReceiverRealname(queryInfo.receiver_user.name);
						transaction
								.setReceiverNickname(queryInfo.receiver_user.name);
						transaction
								.setParkingFeeBillNo(selectedBill.getBillNo());
						transaction.setSelectedBills(selectedBills);

					} else {

						Gson gson = new Gson();
						jsonObject.put("bill_list", new JSONArray(
								gson.toJson(parkingFeeBills)));

						ParkingFeeUnPayBillRow queryInfo = (ParkingFeeUnPayBillRow) BillSelectionActivity.this.queryInfo;

						receiverUser = new ReceiverUser(
								queryInfo.getReceiverUserId(),
								queryInfo.getReceiverUserName());

						// gov_source goes into the request only when the intent supplied one; the
						// transaction instead takes it from the first selected bill.
						if (govSource != null) {
							jsonObject.put("gov_source", govSource);
						}

						jsonObject.put("bill_type", "parking_fee");

						ParkingFeeBillRow selectedBill = parkingFeeBills.get(0);

						transaction.setTransType("4");
						transaction.setType("1");
						transaction.setPurpose("9");
						transaction.setSource("PKF");

						transaction.setReceiverId(queryInfo.getReceiverUserId());

						transaction.setReceiverRealname(queryInfo
								.getReceiverUserName());
						transaction.setReceiverNickname(queryInfo
								.getReceiverUserName());

						transaction.setParkingFeeBillNo(selectedBill
								.getBill_no());

						transaction.setGovSource(selectedBill.getGov_source());
						transaction.setVehicleNo(vehicleNo);
						transaction.setVehicleType(vehicleType);
						transaction.setSelectedBills(selectedBills);
					}

					String url = AppUtil.getApiUrl("/api/bill/calcu");

					// BillAmountResponseListener handles the server reply, BillAmountErrorCallback
					// handles request errors. receiverUser is passed on so the next screen gets the
					// receiver.
					final ApiRequest4<JSONObject, PlatformAmountQueryResponse> request = new ApiRequest4<JSONObject, PlatformAmountQueryResponse>(
							jsonObject, url, PlatformAmountQueryResponse.class,
							new BillAmountResponseListener(BillSelectionActivity.this,
									receiverUser),
							new BillAmountErrorCallback(BillSelectionActivity.this),
							(byte) 0);

					AppUtil.getInstance()
							.addToRequestQueue(request, false);

				} catch (JSONException e) {
					// On a JSON error the request is never built or queued.
					e.printStackTrace();
					AppUtil.reportException(e);
				}

			}
		};

		submitButton.setOnClickListener(submitListener);
		// Starts disabled because nothing is selected yet; refreshSelection enables it.
		submitButton.disable();
		transaction = new TransactionRow();

	}

	// 載入所有帳單
	private void loadBills(final Object queryInfo) {

		// Cancelling keeps only the latest load from reaching onPostExecute; a doInBackground that
		// is already running still finishes, because it never checks isCancelled.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (queryInfo instanceof ParkingFeeUnPayBillRow) {
						ParkingFeeUnPayBillRow queryParkingFeeBillRow = (ParkingFeeUnPayBillRow) queryInfo;
						AbstractCollection parkingFeeBills = queryParkingFeeBillRow
								.getParkingFeeBills();
						// Arrays.asList over toArray gives a fixed-size list holding the
						// collection's elements, which becomes the adapter's items.
						bills = Arrays.asList(parkingFeeBills.toArray());
					} else if (queryInfo instanceof PlatformQueryInfo) {
						PlatformQueryInfo platformQueryInfo = (PlatformQueryInfo) queryInfo;
						AbstractCollection queryPaymentSelectedBills = platformQueryInfo.bills;
						bills = Arrays
								.asList(queryPaymentSelectedBills.toArray());
					}

				} catch (Exception e) {
					// After a failure, bills keeps its previous value, and onPostExecute still
					// hands that value to the adapter.
					e.printStackTrace();
					AppUtil.reportException(e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread; the activity is passed as the click listener, so row taps
				// reach onItemClick.
				adapter = new BillAdapter(BillSelectionActivity.this, bills,
						queryInfo, isPlatform, BillSelectionActivity.this);
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				recyclerView.setAdapter(adapter);
			}
		};
		loadTask.execute();
	}

	/**
	 * Rebuilds the selected-bill lists from the adapter's selected positions, then updates the
	 * message and the submit button. For example, three selected platform bills give three
	 * PlatformBill entries, three summaries, the msg_bills_selected text with 3 and an enabled
	 * button. With none selected, the 10-bill hint returns and submit is disabled.
	 */
	private void refreshSelection(boolean isPlatform) {
		try {
			selectedBills = new ArrayList<QueryPaymentSelectedBill>();

			if (isPlatform) {
				platformBills = new ArrayList<PlatformBill>();
				platformBills = toPlatformBills(adapter.getSelectedPositions());

				for (Iterator iterator = platformBills.iterator(); iterator
						.hasNext();) {
					PlatformBill platformBill = (PlatformBill) iterator.next();
					// The amount is passed twice, and custom_id, not id, becomes the bill number.
					QueryPaymentSelectedBill queryBill = new QueryPaymentSelectedBill(
							platformBill.amt, platformBill.amt);
					queryBill.setId(platformBill.id);
					queryBill.setBillNo(platformBill.custom_id);
					selectedBills.add(queryBill);
				}

				if (platformBills.size() > 0) {
					messageText.setText(getString(
							R.string.msg_bills_selected,
							platformBills.size()));
					submitButton.enable();
				} else {
					messageText.setText("請勾選欲繳費項目，單次交易上限 10 筆");
					submitButton.disable();
				}
			} else {
				parkingFeeBills = new ArrayList<ParkingFeeBillRow>();
				parkingFeeBills = toParkingFeeBills(adapter
						.getSelectedPositions());

				for (Iterator iterator = parkingFeeBills.iterator(); iterator
						.hasNext();) {
					ParkingFeeBillRow parkingFeeBillRow = (ParkingFeeBillRow) iterator
							.next();

					selectedBills.add(new QueryPaymentSelectedBill(
							parkingFeeBillRow.getBill_no(), parkingFeeBillRow
									.getMoney(), parkingFeeBillRow.getMoney()));
				}

				if (parkingFeeBills.size() > 0) {
					messageText.setText(getString(
							R.string.msg_bills_selected,
							parkingFeeBills.size()));
					submitButton.enable();
				} else {
					messageText.setText("請勾選欲繳費項目，單次交易上限 10 筆");
					submitButton.disable();
				}
			}

		} catch (Exception e) {
			// An exception skips the remaining updates, so the message and button may not match
			// the new lists.
			AppUtil.reportException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 209 is the code BillAmountResponseListener uses to open PaymentQueryActivity; other
		// request codes, and result codes other than RESULT_OK, are ignored.
		case 209:
			switch (resultCode) {
			case RESULT_OK:

				if (null != data && null != data.getExtras()) {
					String direction = data.getExtras().getString(
							"dashboard_direction");
					// A non-empty direction is forwarded as payment_setting, together with the
					// car-binding and vehicle extras, and this screen finishes; extras without a
					// direction leave it open.
					if (null != direction && !"".equals(direction)) {
						Intent intent = new Intent();
						intent.putExtra(
								"dashboard_direction",
								"payment_setting");
						intent.putExtra(
								"direction_to_binding_car", data
										.getExtras().getString(
												"direction_to_binding_car"));
						intent.putExtra(
								"vehicle_no",
								data.getExtras().getString(
										"vehicle_no"));
						intent.putExtra(
								"vehicle_type",
								data.getExtras().getString(
										"vehicle_type"));
						setResult(RESULT_OK, intent);
						finish();
					}

				} else {

					// With no data or no extras, the screen simply finishes with RESULT_OK.
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();

				}

				break;
			}
			break;
		}

	}

	/**
	 * Switches between selecting at most the first 10 bills and selecting none. For example, with
	 * 15 bills of which 3 are picked, the old picks are cleared and indexes 0 to 9 are toggled,
	 * leaving 10; with 4 bills, all 4 are toggled.
	 */
	private View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (adapter != null) {
				if (!allSelected) {
					allSelected = true;
					checkbox.setImageResource(R.drawable.ic_checkbox_after);
					// Clearing first makes the toggles below start from an empty selection instead
					// of flipping rows that were already picked.
					if ((adapter.selectedItems == null ? 0 : adapter.selectedItems.size()) > 0) {
						adapter.clearSelection();
					}

					if (adapter.items.size() > 10) {
						for (int index = 0; index < 10; index++) {
							adapter.toggleSelection(index);
						}
					} else {
						for (int index = 0; index < adapter.items.size(); index++) {
							adapter.toggleSelection(index);
						}
					}

					refreshSelection(isPlatform);

				} else {

					allSelected = false;
					checkbox.setImageResource(R.drawable.ic_checkbox_before);
					adapter.clearSelection();

					refreshSelection(isPlatform);
				}
			}
		}
	};

	@Override
	public void onItemClick(int position) {

		// A single tap ends select-all mode: the checkbox image resets, while the rows already
		// selected stay selected.
		if (allSelected) {
			allSelected = false;
			checkbox.setImageResource(R.drawable.ic_checkbox_before);

			refreshSelection(isPlatform);
		}

		// Blocks an 11th selection: tapping an unselected row while 10 are selected shows the
		// limit dialog, but tapping a selected row still passes and toggles it off.
		if (!adapter.getSelectedPositions().contains(position)
				&& (adapter.selectedItems == null ? 0 : adapter.selectedItems.size()) == 10) {

			// This dialog is local, so a later showDialog call will not dismiss it.
			ConfirmDialog dialog = new ConfirmDialog(this, "超過交易上限 10 筆");
			dialog.show();
			return;
		}

		adapter.toggleSelection(position);
		refreshSelection(isPlatform);

	}

	// 先關閉仍在顯示的對話框，再顯示新的訊息
	void showDialog(String message) {
		// Called by the request callbacks as well; the old wrapper is dropped even when its inner
		// dialog had already closed.
		if (dialog != null) {
			if (dialog.dialog != null && dialog.dialog.isShowing()) {
				dialog.dialog.dismiss();
				dialog.dialog = null;
			}
			dialog = null;
		}
		dialog = new ConfirmDialog(this, message);
		dialog.show();
	}

	/**
	 * Maps selected positions to adapter rows and skips positions outside items and rows of
	 * another type. For example, positions [0, 7] over 5 items yield at most row 0, and only if it
	 * is a ParkingFeeBillRow.
	 */
	private List<ParkingFeeBillRow> toParkingFeeBills(List<Integer> positions) {
		List<ParkingFeeBillRow> parkingFeeBills = new ArrayList<ParkingFeeBillRow>();

		for (Iterator iterator = positions.iterator(); iterator.hasNext();) {
			Integer position = (Integer) iterator.next();
			int index = position.intValue();
			Object row = index >= 0 && index < adapter.items.size() ? adapter.items.get(index) : null;
			if (row != null && row instanceof ParkingFeeBillRow) {
				parkingFeeBills.add((ParkingFeeBillRow) row);
			}
		}

		return parkingFeeBills;
	}

	/**
	 * Uses the same filtering as toParkingFeeBills but keeps only PlatformBill rows, in the order
	 * getSelectedPositions returns them.
	 */
	private List<PlatformBill> toPlatformBills(List<Integer> positions) {
		List<PlatformBill> parkingFeeBills = new ArrayList<PlatformBill>();

		for (Iterator iterator = positions.iterator(); iterator.hasNext();) {
			Integer position = (Integer) iterator.next();
			int index = position.intValue();
			Object row = index >= 0 && index < adapter.items.size() ? adapter.items.get(index) : null;
			if (row != null && row instanceof PlatformBill) {
				parkingFeeBills.add((PlatformBill) row);
			}
		}

		return parkingFeeBills;
	}
	

}
