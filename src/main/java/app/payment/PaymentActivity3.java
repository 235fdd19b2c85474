/*
 * Hosts a payment flow whose screen is a TransferFragment wrapped in a ContentFragmentHost.
 * onCreate adds the host, then reads Intent extras and the launching URI's query to preset exactly
 * one kind of pending input on that fragment, plus the amount. onBackPressed picks its action from
 * the type of fragment currently in the container: finish, reset the flow, pop one back stack
 * entry, or forward the press to the fragment. onActivityResult forwards successful results for
 * request 135 to the fragment tagged NewPayPaymentModeFragment.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public class PaymentActivity3  extends BaseActivity {
    
    private ContentFragmentHost containerFragment;
    private TransferFragment paymentFragment;
    private StoreResult transactionInfo = null;
    private GoTaxiKingData goTaxiInfo = null;
    private TaiwanTaxiData taiwanTaxiInfo = null;
    private DataHolder crownTaxiInfo = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.payment_activity);
        
        initViews();
        
        containerFragment = new ContentFragmentHost();
        paymentFragment = new TransferFragment();
        containerFragment.contentFragment = paymentFragment;
        
        // commit only schedules the transaction. The fields written on paymentFragment below go to
        // the same instance the host holds, so they still reach the fragment that is shown.
        getSupportFragmentManager().beginTransaction().add(R.id.container, containerFragment).commit();
        
        Intent intent = getIntent();
        String clickEvent = intent.getStringExtra("click_event");
        // Only the "p2p" click event changes the action bar title; any other or missing value
        // keeps the default title.
        if(clickEvent != null && clickEvent.equals("p2p")) {
            setActionBarTitle("個人交易");
        }
        String billId = intent.getStringExtra("bill_id");
        String mobile = intent.getStringExtra("mobile");
        String wallProductId = intent.getStringExtra("24h_wall_product_id");
        String qrcodeTypeA = intent.getStringExtra("qrcode_type_a");
        String qrcodeTypeAInput = intent.getStringExtra("qrcode_type_a_input");
        String qrcodeTypeC = intent.getStringExtra("qrcode_type_c");
        String realName = intent.getStringExtra("realname");
        String cart = intent.getStringExtra("cart");
        String paraString = "";
        // A launching URI may carry the mobile number as a query parameter. getQueryParameter
        // returns null when the parameter is absent, which the later checks handle.
        if(getIntent().getData() != null) {
            paraString = getIntent().getData().getQueryParameter("mobile");
        }

        String moneyStr = "";
        int money = 0;
        if(getIntent().getData() != null) {
            moneyStr = getIntent().getData().getQueryParameter("money");
        }

        // A missing, empty or non-numeric amount falls back to 0. For example, money=150 gives
        // 150, money=abc gives 0, and a value beyond int range also throws NumberFormatException
        // and gives 0.
        if(moneyStr != null && !moneyStr.isEmpty()) {
            try {
                money = Integer.parseInt(moneyStr);
            } catch (NumberFormatException e) {
                money = 0;
            }
        }
        
        String txnId = intent.getStringExtra("txn_id");
        
        String shopId = intent.getStringExtra("shop_id");
        String rbDefined = intent.getStringExtra("rb_defined");
        String rbShopId = intent.getStringExtra("rb_shop_id");
        String shopName = intent.getStringExtra("shop_name");
        String receiverQrcodeOtp = intent.getStringExtra("receiver_qrcode_otp");
        
        String returnUrl = intent.getStringExtra("return_url");
        String roleName = intent.getStringExtra("role_name");
        String browser = intent.getStringExtra("browser");
        String intellaResponse = intent.getStringExtra("intella_response");
        // Each serializable extra is cast only when present. A present extra of some other class
        // would throw ClassCastException here.
        Object object1 = intent.getSerializableExtra("transacation_info");
        if(object1 != null) {
            transactionInfo = (StoreResult)object1;
        }
        Object object2 = intent.getSerializableExtra("gotaxikinginfo");
        if(object2 != null) {
            goTaxiInfo = (GoTaxiKingData)object2;
        }
        Object object3 = intent.getSerializableExtra("taiwantaxiinfo");
        if(object3 != null) {
            taiwanTaxiInfo = (TaiwanTaxiData)object3;
        }

        Object object4 = intent.getSerializableExtra("crowntaxiinfo");
        if(object4 != null) {
            crownTaxiInfo = (DataHolder)object4;
        }
        
        TransactionRow object = (TransactionRow) intent.getSerializableExtra("txn");
        
        // The amount is set whatever branch below is taken.
        paymentFragment.money = money;
        // The first non-empty source wins, in this order: bill id, wall product id, QR type A, QR
        // type A input, QR type C, mobile extra, URI mobile, txn id, txn row, shop fields, intella
        // response, then the three taxi payloads. For example, an intent carrying both bill_id and
        // mobile sets only billId.
        if(billId != null && billId.length() > 0) {
            paymentFragment.billId = billId;
        } else if(wallProductId != null && wallProductId.length() > 0) {
            paymentFragment.pendingText = wallProductId;
        } else if(qrcodeTypeA != null && qrcodeTypeA.length() > 0) {
            paymentFragment.pendingPhone = qrcodeTypeA;
        } else if(qrcodeTypeAInput != null && qrcodeTypeAInput.length() > 0) {
            paymentFragment.pendingQrcodeOtp = qrcodeTypeAInput;
        } else if(qrcodeTypeC != null && qrcodeTypeC.length() > 0) {
            paymentFragment.pendingQepOtp = qrcodeTypeC;
            paymentFragment.payeeRealName = realName;
            // Any exception while parsing cart is reported and leaves cart unset, but the rest of
            // this branch still runs.
            try {
                paymentFragment.cart = new JSONObject(cart);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            // Empty strings are skipped, so the fragment keeps its own values for these three
            // fields.
            if(returnUrl != null && returnUrl.length() > 0) {
                paymentFragment.returnUrl = returnUrl;
            }
            if(roleName != null && roleName.length() > 0) {
                paymentFragment.roleName = roleName;
            }
            if(browser != null && browser.length() > 0) {
                paymentFragment.browser = browser;
            }
        } else if(mobile != null && mobile.length() > 0) {
            paymentFragment.pendingInputText = mobile;
        } else if(paraString != null && paraString.length() > 0) {
            paymentFragment.pendingInputText = paraString;
        } else if(txnId != null && txnId.length() > 0) {
            paymentFragment.pendingPaymentModeId = txnId;
        } else if(object != null) {
            paymentFragment.transactionRow = object;
        } else if(shopId != null && rbDefined != null && rbShopId != null && shopName!= null && receiverQrcodeOtp != null) {
            paymentFragment.shopId = shopId;
            paymentFragment.rbDefined = rbDefined;
            paymentFragment.shopName = shopName;
            paymentFragment.rbShopId = rbShopId;
            paymentFragment.receiverQrcodeOtp = receiverQrcodeOtp;
        } else if(intellaResponse != null) {
            if(transactionInfo != null) {
                paymentFragment.intellaData = transactionInfo;
            }
            paymentFragment.intellaResponse = intellaResponse;
            // receiverQrcodeOtp is copied as is, and may be null in this branch.
            paymentFragment.receiverQrcodeOtp = receiverQrcodeOtp;
        } else if(goTaxiInfo != null) {
            paymentFragment.gotaxiData = goTaxiInfo;
        }else if(taiwanTaxiInfo != null) {
            paymentFragment.taiwanTaxiData = taiwanTaxiInfo;
        }else if(crownTaxiInfo != null) {
            paymentFragment.crownTaxiData = crownTaxiInfo;
        }
        
        containerFragment.contentFragment = paymentFragment;
    }
    
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The do/while(false) lets each handled case use break to skip the generic handling that
        // follows.
        do {
            // On result and detail screens, a cached wall product id means the flow was entered
            // for that product: the cache is cleared and the activity closes. Otherwise the back
            // stack is emptied and a fresh TransferFragment is put in place before closing.
            if(fragment instanceof PaySuccessFragment || fragment instanceof ResultFragment || fragment instanceof TransactionDetailFragment3) {
                String eventName = StringCache.get("24h_wall_product_id");
                if(!eventName.isEmpty()) {
                    StringCache.clear();
                    finish();
                    break;
                } 
                FragmentManager fm = getSupportFragmentManager();
                // popBackStack is asynchronous, so the count does not drop while this loop runs
                // and one pop is queued per entry. For example, 3 entries queue 3 pops.
                for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.hold, R.anim.slide_right_out);
                transaction.replace(R.id.container, new TransferFragment());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
                finish();
                break;
            } else if(fragment instanceof TransactionPayFragment) {
                String eventName = StringCache.get("24h_wall_product_id");
                if(!eventName.isEmpty()) {
                    finish();
                    break;
                } 
            }
            // These screens go back one entry, and close the activity once the back stack is
            // empty.
            if((fragment instanceof TransactionPayFragment || fragment instanceof TaxiPayFragment || 
                    fragment instanceof TransactionDetailFragment || fragment instanceof TransactionEditFragment ||
                    fragment instanceof AmountFragment ||fragment instanceof TransactionEditFragment2 ||
                    fragment instanceof PaymentCodeFragment)) {
                FragmentManager fm = getSupportFragmentManager();
                if(fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    finish();
                }
            } else if(fragment instanceof PaymentFragment) {
                ((PaymentFragment)fragment).backClickListener.onClick(null);
                
            } else {
                // Any other fragment, including none at all when findFragmentById returns null,
                // closes the activity.
                finish();
            }
        } while(false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK for request 135 is passed on. If no fragment with that tag is attached,
        // the result is dropped.
        switch(requestCode) {
        case 135:
            switch (resultCode) {
            case RESULT_OK:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("NewPayPaymentModeFragment");
                if(fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                break;
            }
        default:
            break;
        }
        
    }
}
