/*
 * Shows a bill read from a TransactionRow's cart JSON: amount, store, bill id, expiry, notice and
 * a product list built in code. The user can pay or back out. transactionRow must be assigned by
 * whoever creates the fragment, or restored in onCreate after re-creation, before onCreateView
 * reads it. Pay stamps the row and replaces this fragment with TransactionPayFragment on the back
 * stack. Back opens a confirmation dialog whose onConfirm takes one of three paths: finish the
 * activity, open the row's return URL through a goToReturn method, or clear the back stack and
 * show TransferFragment.
 */
package app.payment;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class PaymentFragment extends Fragment {
    /**
     * Bill data shown here. onCreateView reads it without a null check, the pay button stamps it
     * and passes it on, and the back dialog reads it again.
     */
    TransactionRow transactionRow;
    /**
     * Holds the money value copied into transactionRow when pay is clicked.
     */
    AmountInputView amountInput;
    private BottomButtonBar backButton;
    private BottomButtonBar payButton;
    private TextView storeNameView;
    private TextView billIdView;
    private TextView expiredAtView;
    private LinearLayout productListContainer, emptyDetailContainer;
    private TextView noticeView;
    private TextView headerView;
    /**
     * The system needs a public no-argument constructor to re-create the fragment; transactionRow
     * is then taken back in onCreate from the state onSaveInstanceState kept.
     */
    public PaymentFragment() {

    }

    /**
     * Pay action: copies the entered money, purpose and message into the shared row, then replaces
     * this fragment with a TransactionPayFragment built on the same row.
     */
    private OnClickListener qrCodeClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            final PaymentFragment fragment = PaymentFragment.this;
            fragment.transactionRow.setMoney(fragment.amountInput.money);
            fragment.transactionRow.setPurpose("8");
            fragment.transactionRow.setMessage("Qrcode TypeC");
            final PaymentFragment closureThis = fragment;
            FragmentManager fragmentManager = closureThis.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_push_in, R.anim.left_push_out);
            fragmentTransaction.replace(R.id.fragment_container, new TransactionPayFragment(closureThis.transactionRow), "NewPayPaymentModeFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The back-stack entry lets the back key return to this bill screen.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };

    /**
     * Built during field initialisation with a reference to this fragment; it both opens the quit
     * dialog and receives the dialog's confirm callback.
     */
    public OnClickListener backClickListener = new NavigationClickHandler(this);

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null, so transactionRow must already have been assigned.
        if(savedInstanceState != null){
            this.transactionRow = (TransactionRow)savedInstanceState.getSerializable("TransactionRow");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.fragment_payment, container, false);

        this.backButton = (BottomButtonBar)view.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(this.backClickListener);
        this.backButton.enable();

        this.payButton = (BottomButtonBar)view.findViewById(R.id.pay_button);
        this.payButton.setOnClickListener(this.qrCodeClickListener);
        this.payButton.enable();

        this.amountInput = (AmountInputView)view.findViewById(R.id.amount_input);
        // Amount is capped at 99999 with no fixed fee. The fee row is hidden but keeps its space,
        // because INVISIBLE is used rather than GONE, and its text is replaced by blanks.
        this.amountInput.setMaxMoney(99999);
        this.amountInput.setFixedFee(0);

        this.amountInput.feeLayout.setVisibility(View.INVISIBLE);
        this.amountInput.feeHidden = true;
        this.amountInput.feeText.setText("        ");

        this.storeNameView = (TextView)view.findViewById(R.id.store_name);
        this.billIdView =(TextView)view.findViewById(R.id.bill_id);
        this.expiredAtView =(TextView)view.findViewById(R.id.expired_at);
        this.headerView = (TextView)view.findViewById(R.id.header);
        this.noticeView = (TextView)view.findViewById(R.id.notice);

        this.productListContainer = (LinearLayout)view.findViewById(R.id.product_list);
        this.emptyDetailContainer = (LinearLayout)view.findViewById(R.id.detail_empty);

        // Any missing key or bad value aborts the rest of the filling. Views set before the
        // failure keep their text and later ones keep the layout defaults. The exception is
        // reported, not thrown, so the view is still returned.
        try{

            JSONObject jsonObject = this.transactionRow.getCart();
            AppUtil.logInfo("cart:" + String.valueOf(jsonObject));

            this.amountInput.setMoney(jsonObject.getString("bill_amount"));
            this.storeNameView.setText(jsonObject.getString("store_name"));
            this.billIdView.setText(jsonObject.getString("enterprise_bill_id"));
            this.expiredAtView.setText(jsonObject.getString("pay_expired_at"));

            // getString throws if the key is absent, so the notice key must exist even when it is
            // empty. An empty message leaves noticeView unchanged.
            if(!jsonObject.getString("order_notice_message").isEmpty()){
                this.noticeView.setText("※ "+jsonObject.getString("order_notice_message"));
            }

            JSONArray detail = jsonObject.getJSONArray("product_detail");

            // The empty placeholder shows only when product_detail has no entries.
            this.emptyDetailContainer.setVisibility(detail.length() == 0 ? View.VISIBLE : View.GONE);

            for(int i=0; i<detail.length();i++){
                JSONObject detailObj = detail.getJSONObject(i);

                // Each product becomes a row of three 18dp text views in one dark colour: name,
                // count with an x prefix, and amount. Their LayoutParams carry weights 2, 4 and 4.
                LinearLayout item = new LinearLayout(this.getActivity());
                TextView name = new TextView(this.getActivity());
                name.setText(detailObj.getString("name"));
                name.setTextColor(0xFF2C3D47);
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                TableLayout.LayoutParams nameLP = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        2.0f);
                name.setLayoutParams(nameLP);
                item.addView(name);

                TextView num = new TextView(this.getActivity());
                num.setText("x"+detailObj.getString("num"));
                num.setTextColor(0xFF2C3D47);
                num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                num.setGravity(Gravity.CENTER_HORIZONTAL);
                TableLayout.LayoutParams numLP = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        4.0f);
                num.setLayoutParams(numLP);
                item.addView(num);

                TextView amount = new TextView(this.getActivity());
                amount.setText(detailObj.getString("amount"));
                amount.setTextColor(0xFF2C3D47);
                amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                amount.setGravity(Gravity.CENTER_HORIZONTAL);
                TableLayout.LayoutParams amountLP = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        4.0f);
                amount.setLayoutParams(amountLP);
                item.addView(amount);

                this.productListContainer.addView(item);
            }

            // When the detail list is marked incomplete with N, a trailing ellipsis line is added
            // after the products.
            if("N".equals(jsonObject.getString("is_product_detail_complete"))){
                TextView detailNotComplete = new TextView(this.getActivity());
                detailNotComplete.setText("......");
                detailNotComplete.setLayoutParams(new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        4.0f));
                this.productListContainer.addView(detailNotComplete);
            }
        }catch (Exception e){
            AppUtil.reportException(e);
        }

        return view;
    }

    /**
     * Saves the row under the same key that onCreate reads, so it survives re-creation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("TransactionRow", this.transactionRow);
    }

    /**
     * Acts as both the back button handler and the quit dialog listener, using its own reference
     * to the enclosing fragment.
     */
    private class NavigationClickHandler implements OnClickListener , BaseDialog.ConfirmListener{

        private PaymentFragment fragment;

        NavigationClickHandler(PaymentFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Shows a MessageDialog with this handler as its listener. Nothing happens until the
            // user confirms, and cancel does nothing.
            MessageDialog quitDialog = new MessageDialog(this.fragment.getActivity(), R.style.SubmitButton);
            AppUtil.getInstance();
            quitDialog.confirmButton.setText("\u78ba\u5b9a");
            quitDialog.listener = this;
            quitDialog.show();
        }

        @Override
        public void onConfirm() {
            // For the pchome_24h role, it opens the return URL with cancel parameters, or finishes
            // the activity if the URL is null or empty. For other roles, it opens the URL as
            // given, or clears the stack and shows TransferFragment.
            if(this.fragment.transactionRow.getRoleName() != null && this.fragment.transactionRow.getRoleName().equals("pchome_24h")) {
                PaymentFragment fragment = this.fragment;
                if(fragment.transactionRow.getReturnURL() != null && !fragment.transactionRow.getReturnURL().equals("")) {
                    goToReturnPChome24HURL(fragment);
                }else {
                    fragment.getActivity().finish();
                }
            }else{
                if(this.fragment.transactionRow.getReturnURL() != null && !this.fragment.transactionRow.getReturnURL().equals("")) {
                    PaymentFragment fragment = this.fragment;
                    goToReturnOtherURL(fragment);
                }else {
                    // popBackStack is asynchronous, so the entry count does not fall inside the
                    // loop; it queues one pop per entry present at the start.
                    FragmentManager manager = this.fragment.getActivity().getSupportFragmentManager();
                    //清空backstack
                    for(int i = 0; i < manager.getBackStackEntryCount(); i++)
                        manager.popBackStack();

                    TransferFragment transferFragment = new TransferFragment();
                    FragmentTransaction fragmentTransaction = this.fragment.getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, transferFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                    // Every confirm path ends with the activity finishing. The one exception is a
                    // goToReturn method catching an exception, which only logs it and leaves the
                    // activity open.
                    this.fragment.getActivity().finish();
                }
            }
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Builds the cancel return URL from the row, hands it to a browser and finishes the activity.
     * Example: return URL R and bill id 123 give R?result=cancel&order_id=123. Without a cart or a
     * bill id, order_id is empty.
     */
    private void goToReturnPChome24HURL(PaymentFragment fragment) {
        try {
            String returnUrl;
            JSONObject cartObj = fragment.transactionRow.getCart();
            String ordId = "";
            if(cartObj!=null && cartObj.has("enterprise_bill_id")){
                ordId = cartObj.getString("enterprise_bill_id");
            }

            String result = "cancel";//取消為cancel
            returnUrl = fragment.transactionRow.getReturnURL() + "?result=" + result + "&order_id="+ordId;

            Intent intent;
            if (fragment.transactionRow.getBrowser() != null && fragment.transactionRow.getBrowser().length()!=0 )
            {

                // For this package name the URL is sent as a web search query instead of being
                // opened as a page.
                if(fragment.transactionRow.getBrowser().equals("com.google.android.googlequicksearchbox"))
                {
                    Intent testIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                    testIntent.putExtra(SearchManager.QUERY, returnUrl);
                    fragment.getActivity().startActivity(testIntent);
                    fragment.getActivity().finish();
                    return;
                }
                intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(returnUrl));
                // Setting EXTRA_APPLICATION_ID to the stored browser value asks the browser to
                // reuse one window for intents carrying the same id.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, fragment.transactionRow.getBrowser());
                fragment.getActivity().startActivity(intent);
                fragment.getActivity().finish();
                return;
            }
            else {
                // When no browser is stored, a plain ACTION_VIEW lets the system pick the handler.
                Intent intentBrowse = new Intent(Intent.ACTION_VIEW);
                intentBrowse.setData(Uri.parse(returnUrl));
                fragment.getActivity().startActivity(intentBrowse);
                fragment.getActivity().finish();
            }
        } catch (Exception e) {
            // Failures, such as no activity being able to handle the intent, end here. They are
            // logged only, and the activity is left open.
            AppUtil.logError(new StringBuilder("goToReturnPChome24HURL Exception: ").append(e.toString()).toString());
        }
    }

    /**
     * Uses the same browser selection as goToReturnPChome24HURL, but passes the stored return URL
     * exactly as given, with no result or order parameters.
     */
    private void goToReturnOtherURL(PaymentFragment fragment) {
        try {
            String returnUrl;

            returnUrl = fragment.transactionRow.getReturnURL();

            Intent intent;
            if (fragment.transactionRow.getBrowser() != null && fragment.transactionRow.getBrowser().length()!=0 )
            {

                if(fragment.transactionRow.getBrowser().equals("com.google.android.googlequicksearchbox"))
                {
                    Intent testIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                    testIntent.putExtra(SearchManager.QUERY, returnUrl);
                    fragment.getActivity().startActivity(testIntent);
                    fragment.getActivity().finish();
                    return;
                }
                intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(returnUrl));
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, fragment.transactionRow.getBrowser());
                fragment.getActivity().startActivity(intent);
                fragment.getActivity().finish();
                return;
            }
            else {
                Intent intentBrowse = new Intent(Intent.ACTION_VIEW);
                intentBrowse.setData(Uri.parse(returnUrl));
                fragment.getActivity().startActivity(intentBrowse);
                fragment.getActivity().finish();
            }
        } catch (Exception e) {
            AppUtil.logError(new StringBuilder("goToReturnOtherURL Exception: ").append(e.toString()).toString());
        }
    }
}
