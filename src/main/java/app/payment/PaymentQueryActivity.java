/*
 * Shows the result of a platform bill-collection query and starts payment for it. onCreate reads
 * the "source", "txn" and "platform_query_info" intent extras, fills the receiver, title, amount,
 * original price, discount and description views, and wires two bottom buttons. Confirm builds a
 * TransactionRow from the query info when none was passed in, classifying the receiver into a
 * purpose code by fixed ids and the medicalCodes table, or else only refreshes its money. It then
 * opens ParkingFeePaymentActivity with request code 208. onActivityResult passes that screen's OK
 * result back to this activity's caller, and back always finishes with RESULT_CANCELED.
 */
package app.payment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.netdata.response.platform.PlatformBill;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.ReceiverUser;
import tw.com.quavazo.android.pi.rows.QueryPaymentSelectedBill;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class PaymentQueryActivity extends BaseActivity {

	// 交易資訊
	TransactionRow transaction;
	// 平台代收相關資訊
	PlatformQueryInfo queryInfo;
	/**
	 * The "source" intent extra; "payment_search_query" changes both the title logic and the
	 * confirm flow.
	 */
	private String source;

	private TextView receiverNameView;
	private BottomButtonBar backButton;
	private BottomButtonBar confirmButton;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	
	// 醫療代碼
	static String[] medicalCodes = 
		{
		"UE000000000A003G",
		"UE000000000A003F",
		"UE000000000A003H",
		"UE000000000A003J",
		"UE000000000A003M",
		"UE000000000A003Q",
		"UE000000000A003X",
		"UE000000000A003W",
		"UE000000000A003K"
	    };

	private TextView discountTitleView;
	private TextView discountView;

	private TextView originalPriceView;
	private TextView descriptionView;
	private TextView titleView;
	private ImageView parkingIconView;
	private MoneyInputView amountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		themeResId = R.string.pay_query_title;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_query_activity);
		initViews();

		final PaymentQueryActivity activity = this;
		headerLayout = (LinearLayout) findViewById(R.id.header);
		contentLayout = (LinearLayout) ((ViewGroup) findViewById(R.id.content)).getChildAt(0).findViewById(R.id.content); // below the base layout's own "content" container
		amountView = (MoneyInputView)findViewById(R.id.moneyInputView);

		source = getIntent().getStringExtra("source");

		receiverNameView = (TextView) findViewById(R.id.txt_receiver_name);
		titleView = (TextView) findViewById(R.id.txt_title);
		originalPriceView = (TextView) findViewById(R.id.txt_ori_fee);
		discountTitleView = (TextView) findViewById(R.id.txt_dis_name);
		discountView = (TextView) findViewById(R.id.txt_dis_fee);
		descriptionView = (TextView) findViewById(R.id.txt_description);
		
		confirmButton = (BottomButtonBar) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the query info there is nothing to pay.
				if (queryInfo == null) {
					return;
				}
				if ("payment_search_query".equals(source)) {
					// 多筆帳單時需先確認繳費
					int bills_size = transaction != null ? transaction.getSelectedBills().size() : queryInfo.bills.size();
					if (bills_size > 1) {

						// The bill count is formatted into the dialog message and the button
						// labels are replaced before the dialog is shown.
						final MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.LABEL_SELECT_PLATFORM_qrcode, (transaction != null ? transaction.getSelectedBills().size() : queryInfo.bills.size())));
						AppUtil.getInstance();
						dialog.confirmButton.setText("\u78ba\u8a8d\u7e73\u8cbb");
						AppUtil.getInstance();
						dialog.cancelButton.setText("\u53d6\u6d88");
						dialog.listener = new BaseDialog.BaseDialogCallback(){
							@Override
							public void onCancel2() {
							}
							
							@Override
							public void onConfirm() {
								// Only a missing transaction is built from the query; a passed-in
								// one keeps its fields and only gets the new trial_pay.
								if(null == transaction) {
									transaction = new TransactionRow();
									// With null or empty bills the new TransactionRow goes to
									// payment with none of these fields set, not even the money.
									if(queryInfo.bills != null && queryInfo.bills.size() > 0 ) {
										// 對應代碼   水費:13 ; 停車費:14 ; 醫療零售:15 ; 其他支出:16
										transaction.setTransType("4");
										transaction.setType("1");
										
										// Purpose stays empty until a rule matches; the exact
										// receiver ids are checked first, then the medical table,
										// then the default.
										String purpose = "";
										String receiverId = queryInfo.receiver_user.id;									
										try {
											// The constant is the receiver of equals, so a null
											// receiverId does not throw until the medical loop
											// below.
											if("UE000000000A0001".equals(receiverId)) {
												// 水費
												purpose = "13";
											} else if("UE000000000A0011".equals(receiverId)) {
												// 停車費
												purpose = "14";
												// Only the first bill's parameter2 is used as the
												// vehicle number, and only when it is non-empty.
												if(!TextUtils.isEmpty(queryInfo.bills.get(0).parameter2)) {
													transaction.setVehicleNo(queryInfo.bills.get(0).parameter2);														
												}
											} else {
												// 醫療零售:15
												// 逐筆比對代收事業代號是否符合醫療零售代收事業
												for(int i = 0; i < medicalCodes.length; i++) {
													// For example, receiverId "UE000000000A003K" matches
													// the last table entry and gets "15"; an id in none
													// of the lists falls through to "16".
													if (receiverId.equals(medicalCodes[i])) {
														purpose = "15";
														break;
													}
												}
												
												if(purpose.equals("")){
													// 非水費，亦非停車費，亦非醫療零售，則為其他支出:16
													purpose = "16";
												}
											}
											
											// If anything above threw, such as a null receiverId
											// in the loop, the exception is reported and the
											// purpose is never set, but building continues.
											transaction.setPurpose(purpose);
										} catch (Exception e) {
											AppUtil.reportException(e);
										}
										
										transaction.setIsPlatform(true);
										transaction.setReceiverId(queryInfo.receiver_user.id);
										transaction.setReceiverRealname(queryInfo.receiver_user.name);
										transaction.setReceiverNickname(queryInfo.receiver_user.name);
										// The payable amount is trial_pay, the figure shown in
										// amountView, not the sum of the bill amounts.
										transaction.setMoney(queryInfo.trial_pay);
										// 使用者選擇繳款帳單明細
										List<QueryPaymentSelectedBill> qpsbList = new ArrayList<>();
										for (PlatformBill safeBill : queryInfo.bills) {
											// Each bill's amt fills both constructor arguments;
											// custom_id becomes the bill number.
											QueryPaymentSelectedBill qpsb = new QueryPaymentSelectedBill(safeBill.amt, safeBill.amt);
											qpsb.setId(safeBill.id);
											qpsb.setBillNo(safeBill.custom_id);
											qpsbList.add(qpsb);
										}
										transaction.setSelectedBills(qpsbList);									
									}
								} else {
									transaction.setMoney(queryInfo.trial_pay);
								}
								// Request code 208 is the one handled in onActivityResult; "txn"
								// carries the built or updated transaction.
								Intent intent = new Intent(activity, ParkingFeePaymentActivity.class);
								intent.putExtra("source", "payment_query");
								intent.putExtra("txn", transaction);
								activity.startActivityForResult(intent, 208);
								activity.overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out);
							}
						};
						dialog.show();
					} else {
						// With at most one bill there is no confirmation; the transaction is built
						// exactly as in the dialog's onConfirm.
						if(null == transaction) {
							transaction = new TransactionRow();
							if(queryInfo.bills != null && queryInfo.bills.size() > 0 ) {
								// 對應代碼   水費:13 ; 停車費:14 ; 醫療零售:15 ; 其他支出:16
								transaction.setTransType("4");
								transaction.setType("1");
								
								String purpose = "";
								String receiverId = queryInfo.receiver_user.id;									
								try {
									if("UE000000000A0001".equals(receiverId)) {
										// 水費
										purpose = "13";
									} else if("UE000000000A0011".equals(receiverId)) {
										// 停車費
										purpose = "14";
										if(!TextUtils.isEmpty(queryInfo.bills.get(0).parameter2)) {
											transaction.setVehicleNo(queryInfo.bills.get(0).parameter2);														
										}
									} else {
										// 醫療零售:15
										// 逐筆比對代收事業代號是否符合醫療零售代收事業
										for(int i = 0; i < medicalCodes.length; i++) {
											if (receiverId.equals(medicalCodes[i])) {
												purpose = "15";
												break;
											}
										}
										
										if(purpose.equals("")){
											// 非水費，亦非停車費，亦非醫療零售，則為其他支出:16
											purpose = "16";
										}
									}
									
									transaction.setPurpose(purpose);
								} catch (Exception e) {
									AppUtil.reportException(e);
								}
								
								transaction.setIsPlatform(true);
								transaction.setReceiverId(queryInfo.receiver_user.id);
								transaction.setReceiverRealname(queryInfo.receiver_user.name);
								transaction.setReceiverNickname(queryInfo.receiver_user.name);
								transaction.setMoney(queryInfo.trial_pay);
								// 使用者選擇繳款帳單明細
								List<QueryPaymentSelectedBill> qpsbList = new ArrayList<>();
								for (PlatformBill safeBill : queryInfo.bills) {
									QueryPaymentSelectedBill qpsb = new QueryPaymentSelectedBill(safeBill.amt, safeBill.amt);
									qpsb.setId(safeBill.id);
									qpsb.setBillNo(safeBill.custom_id);
									qpsbList.add(qpsb);
								}
								transaction.setSelectedBills(qpsbList);									
							}
						} else {
							transaction.setMoney(queryInfo.trial_pay);
						}
						Intent intent = new Intent(activity, ParkingFeePaymentActivity.class);
						intent.putExtra("source", "payment_query");
						intent.putExtra("txn", transaction);
						activity.startActivityForResult(intent, 208);
						activity.overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out);
					}
				} else {
					// Any source other than "payment_search_query", including null, skips the
					// confirmation and builds the transaction the same way.
					if(null == transaction) {
						transaction = new TransactionRow();
						if(queryInfo.bills != null && queryInfo.bills.size() > 0 ) {
							transaction.setTransType("4");
							transaction.setType("1");
							
							// 對應代碼   水費:13 ; 停車費:14 ; 醫療零售:15 ; 其他支出:16
							String purpose = "";
							String receiverId = queryInfo.receiver_user.id;									
							try {
								if("UE000000000A0001".equals(receiverId)) {
									// 水費
									purpose = "13";
								} else if("UE000000000A0011".equals(receiverId)) {
									// 停車費
									purpose = "14";
									if(!TextUtils.isEmpty(queryInfo.bills.get(0).parameter2)) {
										transaction.setVehicleNo(queryInfo.bills.get(0).parameter2);														
									}
								} else {
									// 醫療零售:15
									// 逐筆比對代收事業代號是否符合醫療零售代收事業
									for(int i = 0; i < medicalCodes.length; i++) {
										if (receiverId.equals(medicalCodes[i])) {
											purpose = "15";
											break;
										}
									}
									
									if(purpose.equals("")){
										// 非水費，亦非停車費，亦非醫療零售，則為其他支出:16
										purpose = "16";
									}
								}
								
								transaction.setPurpose(purpose);
							} catch (Exception e) {
								AppUtil.reportException(e);
							}
							
							transaction.setIsPlatform(true);
							transaction.setReceiverId(queryInfo.receiver_user.id);
							transaction.setReceiverRealname(queryInfo.receiver_user.name);
							transaction.setReceiverNickname(queryInfo.receiver_user.name);
							transaction.setMoney(queryInfo.trial_pay);
							// 使用者選擇繳款帳單明細
							List<QueryPaymentSelectedBill> qpsbList = new ArrayList<>();
							for (PlatformBill safeBill : queryInfo.bills) {
								QueryPaymentSelectedBill qpsb = new QueryPaymentSelectedBill(safeBill.amt, safeBill.amt);
								qpsb.setId(safeBill.id);
								qpsb.setBillNo(safeBill.custom_id);
								qpsbList.add(qpsb);
							}
							transaction.setSelectedBills(qpsbList);									
						}
					} else {
						transaction.setMoney(queryInfo.trial_pay);
					}
					Intent intent = new Intent(activity, ParkingFeePaymentActivity.class);
					intent.putExtra("source", "payment_query");
					intent.putExtra("txn", transaction);
					activity.startActivityForResult(intent, 208);
					activity.overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out);
				}				
			}
		});
		confirmButton.enable();
		
		backButton = (BottomButtonBar) findViewById(R.id.btn_skip);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaymentQueryActivity.this.onBackPressed();
			}
		});
		backButton.enable();

		// A null extra leaves transaction null, so the confirm handler builds it from the query
		// info.
		transaction = (TransactionRow)getIntent().getSerializableExtra("txn");
		amountView.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		
		parkingIconView = (ImageView) findViewById(R.id.iv_platform_icon);
		queryInfo = (PlatformQueryInfo) getIntent().getSerializableExtra("platform_query_info");
		// Without both the query info and a source, the views keep their layout defaults.
		if (queryInfo != null && source != null) {
			ReceiverUser receiver = queryInfo.receiver_user;
			receiverNameView.setText(receiver.name);
			// An exact match on this one receiver name shows the platform icon; other names leave
			// its visibility as the layout sets it.
			if (receiver.name.equals("\u81fa\u4e2d\u5e02\u505c\u8eca\u8cbb")) {
				parkingIconView.setVisibility(View.VISIBLE);
			}
			if (source.equals("payment_search_query")) {
				// The title comes from the passed-in transaction, trying the water number, then
				// the vehicle number, then a fixed text; with no transaction the title is left
				// unset.
				if (transaction != null) {
					if (!TextUtils.isEmpty(transaction.getWaterNumber())) {
						titleView.setText(transaction.getWaterNumber() + " \u6c34\u8cbb");
					} else if (!TextUtils.isEmpty(transaction.getVehicleNo())) {
						titleView.setText(transaction.getVehicleNo() + " \u505c\u8eca\u8cbb");
					} else {
						titleView.setText("\u91ab\u7642\u8cbb\u7528");
					}									
				}				
			} else {
				updateTitle();
			}
			
			amountView.setPureMoney(queryInfo.trial_pay);
			originalPriceView.setText("$" + queryInfo.trial_origin);
			// The discount row appears only for a positive discount; zero or less leaves both
			// views as the layout sets them.
			if (queryInfo.trial_discount > 0) {
				discountTitleView.setVisibility(View.VISIBLE);
				discountTitleView.setText(queryInfo.active_title);
				discountView.setVisibility(View.VISIBLE);
				discountView.setText("-$" + queryInfo.trial_discount);
			}
			
			if (queryInfo.description != null && !TextUtils.isEmpty(queryInfo.description)) {
				descriptionView.setVisibility(View.VISIBLE);
				// The description is wrapped in a font tag and parsed as HTML; the flag-taking
				// fromHtml exists only from API 24 (N).
				String t1 = "<font color=#0084e3>" + queryInfo.description + "</font>";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						descriptionView.setText(Html.fromHtml(t1, Html.FROM_HTML_MODE_LEGACY));
				} else {
						//noinspection deprecation
						descriptionView.setText(Html.fromHtml(t1));
				}
			} 
		}
	}
	
	// 其他繳費才動態設定表頭
	private void updateTitle() {
		// Uses the same receiver classification as the confirm handler's purpose code, but builds
		// the title from the first bill: parameter1 for one id, parameter2 for the other, a fixed
		// text for medical ids, and another fixed text otherwise.
		try {
			String title = "";
			ReceiverUser receiver = queryInfo.receiver_user;
			List<PlatformBill> bills = queryInfo.bills;
			if("UE000000000A0001".equals(receiver.id)) {
				// An empty bills list throws here; the catch reports it and the title keeps its
				// previous text.
				title = bills.get(0).parameter1 + "\u6c34\u8cbb";
			} else if("UE000000000A0011".equals(receiver.id)) {
				title = bills.get(0).parameter2 + "\u505c\u8eca\u8cbb";
			} else {
				for(int i = 0; i < medicalCodes.length; i++) {
					if (receiver.id.equals(medicalCodes[i])) {
						title = "\u91ab\u7642\u8cbb\u7528";
						break;
					}
				}
				
				if(title.equals("")){
					title = "\u5176\u4ed6\u8cbb\u7528";
				}				
			}
			titleView.setText(title);
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
			case 208:
				switch(resultCode){
					case RESULT_OK:
						// Data with extras but no "dashboard_direction" leaves this activity open;
						// only data without extras finishes with a plain RESULT_OK.
						if(null != data && null != data.getExtras())
						{
							String direction = data.getExtras().getString("dashboard_direction");
							if(direction != null && !"".equals(direction)){
								Intent intent = new Intent();
								// The direction is always forwarded as "payment_setting", whatever
								// value came back, while the vehicle and binding extras are copied
								// unchanged.
								intent.putExtra("dashboard_direction", "payment_setting");
								intent.putExtra("direction_to_binding_car", data.getExtras().getString("direction_to_binding_car"));
								intent.putExtra("vehicle_no", data.getExtras().getString("vehicle_no"));
								intent.putExtra("vehicle_type", data.getExtras().getString("vehicle_type"));
								setResult(RESULT_OK, intent);
								finish();
							}
						}else{
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
						break;
					// A cancelled payment leaves this screen open so the user can try again.
					case RESULT_CANCELED:
						break;
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly without calling super, so the caller always receives RESULT_CANCELED
		// with an empty intent.
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
