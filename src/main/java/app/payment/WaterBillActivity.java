/*
 * Lets the user look up a water bill in one of two modes, switched by two tab images. In Taiwan
 * mode an 11-character number and a name are required. An optional bind request and a JSON bill
 * query are queued, and WaterBillResponseListener handles the reply. In Taipei mode a 10-character
 * number goes to a platform query, handled by WaterQueryResponseListener and
 * WaterQueryErrorListener. The listeners are built in the instance initializer before onCreate
 * wires the views. Text watchers call updateSubmitButton. Any screen opened with request code 200
 * that returns RESULT_OK also closes this one.
 */
package app.payment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.request.PlatformQueryRequest;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryResponse;

public class WaterBillActivity extends BaseActivity implements View.OnClickListener {

    private ConfirmDialog messageDialog;
    private AppCompatCheckBox autoFillCheckBox;
    private AppCompatImageView taiwanTab;
    private AppCompatImageView taipeiTab;
    private EditText waterNoInput;
    private EditText userNameInput;
    private Button submitButton;
    private RelativeLayout detailLayout;
    private LinearLayout autoFillLayout;

    /**
     * menu toggle
     * true      -> taiwan mode
     * false     -> taipei mode
     */
    private boolean taiwanMode = true;
    /**
     * Package-visible so TaiwanCheckListener can write it; it starts true, matching the value
     * onCreate gives the checkbox.
     */
    boolean autoFillChecked = true;

    /**
     * The action the permission helper runs; it is created in the initializer, so it already
     * exists when onCreate passes it to the builder.
     */
    private Task2 cameraPermissionCallback;
    private View.OnClickListener submitClickListener;
    private Response.ErrorListener billErrorListener;
    private Response.ErrorListener bindErrorListener;

    /**
     * Package-visible for ScanClickListener; it is null until onCreate builds it, which
     * onRequestPermissionsResult guards against.
     */
    PermissionProcess scanHelper;

    {
        // The anonymous listeners capture this reference and read the activity's fields only when
        // they fire, so the views that onCreate assigns later are set by then.
        final WaterBillActivity activity = this;

        cameraPermissionCallback = new Task2() {
            @Override
            public final void run() {
                // When ImageTransformer does not report C41 as enabled, the C41 service document
                // opens instead of the scan screen; PaymentScanActivity is given isWater=true.
                if (ImageTransformer.isSwitchEnabled("C41")) {
                    Intent intent = new Intent(activity, PaymentScanActivity.class);
                    intent.putExtra("isWater", true);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    ImageTransformer.openServiceDoc(activity, "C41");
                }
            }
        };

        submitClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Connectivity is checked before the click guard: a missing ConnectivityManager,
                // or no active network that is both available and connected, shows a dialog and
                // stops.
                boolean isNetConnected = false;
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = null;
                if (cm != null) {
                    netInfo = cm.getActiveNetworkInfo();
                }
                if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                    isNetConnected = true;
                }
                if (!isNetConnected) {
                    activity.showMessageDialog("此功能需要網路連線操作\n請開啟您的網路設定");
                    return;
                }
                // A tap is dropped with no feedback whenever AppUtil.isClickAllowedFast returns
                // false.
                if (!AppUtil.isClickAllowedFast()) {
                    return;
                }
                if (activity.taiwanMode) {
                    // Each mode checks its own switch (C41 here, C40 for Taipei) and opens that
                    // switch's service document instead of sending any request.
                    if (!ImageTransformer.isSwitchEnabled("C41")) {
                        ImageTransformer.openServiceDoc(activity, "C41");
                        return;
                    }
                    String waterNoStr = activity.waterNoInput.getText().toString();
                    String userNameStr = activity.userNameInput.getText().toString();
                    // The submit button only needs non-empty text, so exact length is enforced
                    // here. For example, a 10-character number fails and shows the number dialog.
                    // The name dialog appears only once the number is 11 long. Both dialogs hide
                    // their buttons and move focus back to the offending field.
                    if (waterNoStr.length() != 11 || userNameStr.equals("")) {
                        if (waterNoStr.length() != 11) {
                            MessageDialog dialog = new MessageDialog(activity, "台水水號長度為 11 碼，請輸入正確的水號。", "水號格式不符");
                            dialog.cancelButton.setVisibility(View.GONE);
                            dialog.confirmButton.setVisibility(View.GONE);
                            dialog.show();
                            activity.waterNoInput.requestFocus();
                        } else if (userNameStr.equals("")) {
                            MessageDialog dialog = new MessageDialog(activity, "戶名請輸入中文名稱。", "水號戶名格式不符");
                            dialog.cancelButton.setVisibility(View.GONE);
                            dialog.confirmButton.setVisibility(View.GONE);
                            dialog.show();
                            activity.userNameInput.requestFocus();
                        }
                        return;
                    }

                    // Loading is shown once for both requests; the bill request's listeners, and
                    // its catch below, hide it.
                    activity.showLoading();

                    // With auto-fill on, a bind request carrying the upper-cased number and the
                    // name is queued first. Its errors go to bindErrorListener, and a failure
                    // while building it is only printed, so the bill query below is still sent.
                    if (activity.autoFillChecked) {
                        try {
                            String url = AppUtil.getApiUrl("/api/enterprise/taiwater/bind");
                            JSONObject params = new JSONObject();
                            params.put("utility_no", waterNoStr.toUpperCase());
                            params.put("utility_name", userNameStr);
                            ApiRequest2 apiRequest = new ApiRequest2(url, params, new BindResponseListener(activity), activity.bindErrorListener, null, null);
                            AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The bill query is sent on every valid Taiwan submit, whatever happened to
                    // the bind; the response listener gets the number as typed, not upper-cased.
                    try {
                        String url = AppUtil.getApiUrl("/api/enterprise/taiwater/bill");
                        JSONObject params = new JSONObject();
                        params.put("utility_no", waterNoStr.toUpperCase());
                        ApiRequest2 apiRequest = new ApiRequest2(url, params, new WaterBillResponseListener(activity, waterNoStr), activity.billErrorListener);
                        AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                        activity.hideLoading();
                    }
                } else {
                    if (!ImageTransformer.isSwitchEnabled("C40")) {
                        ImageTransformer.openServiceDoc(activity, "C40");
                        return;
                    }
                    // The Taipei tab caps input at 10 characters, but shorter numbers still reach
                    // this point and get the length dialog instead of a query.
                    if (activity.waterNoInput.getText().toString().length() == 10) {
                        String waterNo = activity.waterNoInput.getText().toString();
                        activity.showLoading();

                        String url = AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/order/query");
                        PlatformQueryRequest platformQueryRequest = new PlatformQueryRequest(1, waterNo);
                        ApiRequest4<PlatformQueryRequest, PlatformQueryResponse> apiRequest = new ApiRequest4<>(
                                platformQueryRequest,
                                url,
                                PlatformQueryResponse.class,
                                new WaterQueryResponseListener(activity, waterNo),
                                new WaterQueryErrorListener(activity)
                        );
                        AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                    } else {
                        MessageDialog dialog = new MessageDialog(activity, "北水水號長度為 10 碼請輸入正確的水號。", "水號格式不符");
                        dialog.cancelButton.setVisibility(View.GONE);
                        dialog.confirmButton.setVisibility(View.GONE);
                        dialog.show();
                        activity.waterNoInput.requestFocus();
                    }
                }
            }
        };

        // Used for every Taiwan bill request; it does nothing once the activity is finishing, so
        // no dialog is opened on a closing screen.
        billErrorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (!activity.isFinishing()) {
                    activity.hideLoading();
                    activity.showMessageDialog("資料處理失敗\n請重新操作或聯絡客服");
                }
            }
        };

        // Bind failures produce no UI here; only the bill request reports errors to the user.
        bindErrorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_water_bill;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_bill);

        // Built only once: camera permission, the scan callback, request code 336 and the message
        // resources configure the helper that ScanClickListener drives and
        // onRequestPermissionsResult feeds.
        if (scanHelper == null) {
            PermissionProcess.Builder builder = new PermissionProcess.Builder();
            builder.process.setPermissions(new String[]{Manifest.permission.CAMERA});
            builder.process.setAction(cameraPermissionCallback);
            builder.process.setActivity(this);
            builder.process.setMessageKeys(new String[]{"per_camera"});
            builder.process.setRequestCode(336);
            builder.process.setAnchorView(rootLayout);
            builder.process.rationaleMessageRes = R.string.permission_rationale_camera;
            builder.process.settingsMessageRes = R.string.permission_denied_will_always_camera;
            builder.process.requestMessageRes = R.string.permission_request_camera;
            builder.process.deniedMessageRes = R.string.permission_denied_camera;
            builder.process.grantedMessageRes = R.string.permission_granted_camera;
            scanHelper = builder.build();
        }

        // subtitleText and rootLayout come from BaseActivity; the subtitle acts as the scan
        // trigger and is null-checked everywhere it is used.
        if (subtitleText != null) {
            subtitleText.setVisibility(View.VISIBLE);
        }
        setHeaderRightText("掃單");
        
        ScanClickListener listener = new ScanClickListener(this);
        if (subtitleText != null) {
            subtitleText.setOnClickListener(listener);
        }
        
        setPageTitle("自來水繳費");
        autoFillCheckBox = findViewById(R.id.auto_fill_checkbox);
        taiwanTab = findViewById(R.id.taiwan_tab);
        taipeiTab = findViewById(R.id.taipei_tab);
        waterNoInput = findViewById(R.id.water_no_input);
        userNameInput = findViewById(R.id.user_name_input);
        submitButton = findViewById(R.id.btn_submit);
        detailLayout = findViewById(R.id.detail);
        autoFillLayout = findViewById(R.id.auto_fill_layout);
        
        // The listener is attached before setChecked, so if this call changes the state, the
        // drawable is updated along with the flag.
        autoFillCheckBox.setOnCheckedChangeListener(new TaiwanCheckListener(this));
        autoFillCheckBox.setChecked(autoFillChecked);

        taiwanTab.setOnClickListener(this);
        taipeiTab.setOnClickListener(this);

        // Edits to either field refresh the submit button; the name field's watcher also trims
        // characters that are not CJK.
        waterNoInput.addTextChangedListener(new SubmitStateTextWatcher(this));
        userNameInput.addTextChangedListener(new WaterNoTextWatcher(this));
        submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * Keeps at most one message dialog: a previous one that is still showing is dismissed and
     * dropped before the new ConfirmDialog is shown.
     */
    final void showMessageDialog(String message) {
        if (messageDialog != null) {
            if (messageDialog.dialog != null && messageDialog.dialog.isShowing()) {
                messageDialog.dialog.dismiss();
                messageDialog.dialog = null;
            }
            messageDialog = null;
        }
        messageDialog = new ConfirmDialog(this, message);
        messageDialog.show();
    }

    /**
     * Enables submit when the current mode's required fields are non-empty: both fields in Taiwan
     * mode, only the number in Taipei mode. For example, number 1234567890 with an empty name
     * enables it in Taipei mode but not in Taiwan mode. Lengths are checked only on submit.
     */
    final void updateSubmitButton() {
        if (taiwanMode) {
            if (waterNoInput.getText().toString().equals("") || userNameInput.getText().toString().equals("")) {
                submitButton.setEnabled(false);
                submitButton.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.btn_text_disabled));
                submitButton.setBackgroundResource(R.drawable.bg_btn_blue_disable);
            } else {
                submitButton.setEnabled(true);
                submitButton.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.btn_text_enabled));
                submitButton.setBackgroundResource(R.drawable.bg_btn_blue);
            }
        } else if (!waterNoInput.getText().toString().equals("")) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.btn_text_enabled));
            submitButton.setBackgroundResource(R.drawable.bg_btn_blue);
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.btn_text_disabled));
            submitButton.setBackgroundResource(R.drawable.bg_btn_blue_disable);
        }
    }

    @Override
    public void onClick(View view) {
        // A tab click does something only when it changes mode; each switch reconfigures the
        // number input and rechecks the submit button, because the required fields differ.
        switch (view.getId()) {
            case R.id.taipei_tab:
                if (taiwanMode) {
                    if (subtitleText != null) {
                        // Taipei mode hides the scan trigger and removes the detail and auto-fill
                        // views, so the bind option plays no part there.
                        subtitleText.setVisibility(View.INVISIBLE);
                    }
                    taiwanTab.setImageResource(R.drawable.btn_water_taiwan);
                    taipeiTab.setImageResource(R.drawable.btn_water_taipei_focus);
                    detailLayout.setVisibility(View.GONE);
                    autoFillCheckBox.setVisibility(View.GONE);
                    autoFillLayout.setVisibility(View.GONE);
                    // Caps the number at 10 characters and sets the keyboard action to Done; the
                    // Taiwan branch uses 11 and Next.
                    waterNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    waterNoInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    waterNoInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    waterNoInput.setSingleLine(true);
                    taiwanMode = false;
                    updateSubmitButton();
                }
                break;
            case R.id.taiwan_tab:
                if (!taiwanMode) {
                    if (subtitleText != null) {
                        subtitleText.setVisibility(View.VISIBLE);
                    }
                    taiwanTab.setImageResource(R.drawable.btn_water_taiwan_focus);
                    taipeiTab.setImageResource(R.drawable.btn_water_taipei);
                    detailLayout.setVisibility(View.VISIBLE);
                    autoFillCheckBox.setVisibility(View.VISIBLE);
                    autoFillLayout.setVisibility(View.VISIBLE);
                    waterNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    waterNoInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    waterNoInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    waterNoInput.setSingleLine(true);
                    taiwanMode = true;
                    updateSubmitButton();
                }
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both response listeners open their next screen with request code 200; a RESULT_OK from
        // it closes this screen too, and any other result leaves it open.
        switch (requestCode) {
            case 200:
                switch (resultCode) {
                    case RESULT_OK:
                        this.finish();
                    default:
                        break;
                }
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results may arrive before onCreate built the helper; only results with the helper's own
        // request code are forwarded to it.
        if (scanHelper == null) {
            return;
        }
        if (scanHelper.getRequestCode() == requestCode) {
            scanHelper.onRequestPermissionsResult(grantResults);
        }
    }
}
