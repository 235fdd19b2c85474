/*
 * Shows the failure result of a payment and decides what result to hand back to the calling
 * screen. onCreate reads the error code, message, source, platform and serialized transaction from
 * the launching intent, picks title and message text from the error code, then overrides them for
 * parking transactions (non-empty vehicle number with purpose "9") and for platform transactions.
 * The confirm button and the back key both finish with RESULT_OK. Only platform "yowoo" adds
 * extras marking a failed web payment, and an unbound vehicle may first get a dialog whose confirm
 * path returns binding extras.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

public class PaymentResultActivity extends BaseActivity {
	private BottomButtonBar confirmButton;

    private TextView titleView, messageView;
    private TextView traderAccountView;

    private TransactionRow transaction;
    private String source;
    private String platform;

    private View.OnClickListener clickListener = new ResultActionListener (this);
    
    /**
     * Serves both the confirm button and the bind-vehicle dialog, reading the activity's
     * transaction, source and platform through the stored reference; onCreate fills those fields
     * before attaching this listener, so clicks see them set.
     */
    final class ResultActionListener implements 
    	View.OnClickListener,
    	MessageDialog.ConfirmListener {
    	
    	private PaymentResultActivity activity;
    	
    	ResultActionListener (PaymentResultActivity activity) {
    		this.activity = activity;
    	}
    	
		@Override
		public final void onClick (View view) {
			// The parking case is tested first, so a parking transaction never takes the "yowoo"
			// branch even when platform is set.
			if (!this.activity.transaction.getVehicleNo ().isEmpty () &&
			    this.activity.transaction.getPurpose ().equals ("9")) {
			    
				// The null check keeps equals from failing when the intent carried no "source"
				// extra.
				if (null != this.activity.source) {
					if (this.activity.source.equals ("parking_fee_notification")) {
						this.activity.setResult (RESULT_OK, new Intent ());
				    	this.activity.finish ();
				    	return;
					}
				}
				
				// Reached only when source is absent or has another value; a bound vehicle skips
				// the dialog and falls through to the plain finish below.
				if (!this.activity.transaction.hasVehicleBind ()) {

					VehicleRowStore.getInstance();
					// Offer to bind the vehicle only while the stored vehicle list has room
					if (VehicleRowStore.getAllVehicles().size() < 20) {
						MessageDialog bindVehicleDialog = new MessageDialog (this.activity, 
								R.style.MessageDialog);
						AppUtil.getInstance();
						bindVehicleDialog.confirmButton.setText ("前往約定");
						AppUtil.getInstance();
						bindVehicleDialog.cancelButton.setText ("暫不約定");

						// The return leaves the activity open, and the dialog's onConfirm or
						// onCancel2 finishes it later.
						bindVehicleDialog.listener = this;
						bindVehicleDialog.show ();
						return;
					}
					else {
						this.activity.setResult (RESULT_OK, new Intent ());
						this.activity.finish ();
						return;
					}
				}
				this.activity.setResult (RESULT_OK, new Intent ());
				this.activity.finish ();
			}
			else if (this.activity.platform != null && this.activity.platform.equals ("yowoo")) {
				Intent i = new Intent  ();
				i.putExtra ("platform", "yowoo");
				i.putExtra ("web_payment_state", "web_payment_fail");
				this.activity.setResult (RESULT_OK, i);
				this.activity.finish ();
			}
			else {
				Intent i = new Intent ();
				this.activity.setResult (RESULT_OK, i);
				this.activity.finish ();
			}
		}

		@Override
		public void onConfirm () {
			Intent i = new Intent ();
			i.putExtra ("dashboard_direction","payment_setting");
			i.putExtra ("direction_to_binding_car", "true");
			i.putExtra ("vehicle_no", this.activity.transaction.getVehicleNo ());
			i.putExtra ("vehicle_type", this.activity.transaction.getVehicleType ());
			this.activity.setResult (RESULT_OK, i);
			this.activity.finish ();
		}

		@Override
		public void onCancel2 () {
			this.activity.setResult (RESULT_OK, new Intent ());
	    	this.activity.finish ();			
		}
    }

	@Override
    protected void onCreate (Bundle savedInstanceState) {
        this.themeResId = R.style.PaymentAppTheme;
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_fragment);
        
        // Empty-string defaults keep the equals checks below from failing when an extra is
        // missing; platform and source stay null instead.
        String errorCode = "";
        String errorMessage = "";
        String gov_source = "";
        
        initViews ();

        if(getIntent().getStringExtra("error_code") != null)
            errorCode = getIntent().getStringExtra("error_code");
        if(getIntent().getStringExtra("error_message") != null)
            errorMessage = getIntent().getStringExtra("error_message");
        if(getIntent().getStringExtra("gov_source") != null)
            gov_source = getIntent().getStringExtra("gov_source");
        if(getIntent().getStringExtra("platform") != null) {
            this.platform = getIntent().getStringExtra("platform");
        }
        // transaction is used below without a null check, so the launching intent must carry a
        // "txn" extra.
        this.transaction = (TransactionRow) getIntent().getSerializableExtra("txn");
        this.source = getIntent().getStringExtra("source");

        this.messageView = (TextView)findViewById (R.id.message_label_textview);
        this.titleView = (TextView)findViewById (R.id.title_label_textview);

        // For codes "1217" and "1218", the longer message with a help line is chosen when
        // gov_source is empty or "taipei"; any other non-empty gov_source gets the short one.
        if(errorCode.equals("1217")){
            if(!"".equals(gov_source) && !"taipei".equals(gov_source))
                this.messageView.setText("此單已繳款完成，請勿重複繳費。");
            else
                this.messageView.setText("此單已繳款完成，請勿重複繳費。如有疑問請洽臺北市停管處服務台 (02)2726-9600");
        }else if(errorCode.equals("1218")){
            if(!"".equals(gov_source) && !"taipei".equals(gov_source))
                this.messageView.setText("此繳費單可能因逾期無法繳款，或資料查詢異常。");
            else
                this.messageView.setText("此繳費單可能因逾期無法繳款，或資料查詢異常，如有疑問請洽臺北市停管處服務台 (02)2726-9600");
        }
        else if (errorCode.equals("-4030")) {
            this.titleView.setText("繳費失敗");
            if (this.transaction.getSelectedBills ().size () > 0) {
				this.messageView.setText(getString(R.string.string_payment_dialog_barcodes_fail_message,
						this.transaction.getSelectedBills().size()));
			}
        }
        else{
            // For any other code, the helper is handed the intent's message before getErrorMessage
            // reads the code, and its brief text becomes the title.
            ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
            errorMessages.errorMessage = errorMessage;
            this.messageView.setText(errorMessages.getErrorMessage(errorCode));
            ErrorCodeHelper.getInstance();
            this.titleView.setText(ErrorCodeHelper.getBriefErrorMessage(errorCode));
        }
        
        // Runs after the error-code branch, so parking and platform transactions replace whatever
        // title and message it set.
        if (!this.transaction.getVehicleNo ().isEmpty () &&
        	this.transaction.getPurpose ().equals ("9")) {
        	this.titleView.setText ("繳費失敗");
            if (this.transaction.getSelectedBills ().size () > 0) {
				this.messageView.setText("您欲繳的" + this.transaction.getSelectedBills().size() + "筆停車單皆無法繳費" + "\n" +
						"建議您重新操作，或請洽各縣市停管機關");
			}
        }
        else if (this.transaction.isPlatform ()) {
        	this.titleView.setText ("繳費失敗");
            this.messageView.setText ("您的繳費發生錯誤" + "\n" +
            		                  "建議您與發卡行聯繫確認交易失敗原因");
        }

        this.traderAccountView = (TextView) findViewById (R.id.trader_account_label_textview);
        this.confirmButton = (BottomButtonBar) findViewById (R.id.confirm_bar);

        this.traderAccountView.setText (this.transaction.getTraderAccountName ());
        this.confirmButton.setOnClickListener (this.clickListener);
        
        AccountService.startRefreshToken (this);
    }

    @Override
    public void onBackPressed() {
	    // Matches the confirm button's platform branch so the back key returns the same "yowoo"
	    // failure extras; the parking dialog is not offered here.
	    if (this.platform != null && this.platform.equals ("yowoo")) {
            Intent i = new Intent  ();
            i.putExtra ("platform", "yowoo");
            i.putExtra ("web_payment_state", "web_payment_fail");
            setResult (RESULT_OK, i);
            finish ();
        }
	    else {
	        setResult (RESULT_OK, new Intent ());
	        finish ();
        }
	}
    
}
