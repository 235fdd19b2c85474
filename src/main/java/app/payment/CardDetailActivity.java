/*
 * Shows one stored credit card, found by the "id" intent extra, and lets the user make it the
 * default card, delete it, or open the nickname editor. onCreate fills the views from the
 * CreditCardRow and wires the click listeners. The default and delete actions post the card id to
 * the API through the app request queue, and the Volley listeners then update the local repository
 * and show dialogs or close the screen. The card field is shared by every listener and is replaced
 * when the nickname editor returns with a matching id.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.CreditCardRow;

/**
 * 信用卡詳細資料頁面
 */
public class CardDetailActivity extends BaseActivity {



    private LinearLayout defaultLayout;
    private LinearLayout nicknameLayout;
    private BottomButtonBar setDefaultButton;
    private BottomButtonBar deleteButton;
    private BottomButtonBar statusDeleteButton;

    /**
     * The row on display; every listener reads it, and onActivityResult may replace it with a
     * fresh copy from the repository.
     */
    private CreditCardRow card;

    /**
     * Mode passed in by the caller through the "deletestate" extra; it only decides which dialog
     * follows a successful delete.
     */
    private String deleteState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate() runs, so the base class already holds the theme during
        // that call.
        themeResId = R.style.NoActionBarBlack;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_detail);

        setActionBarTitle("卡片詳細資料");
        initToolbar();

        expiryText = (TextView) findViewById(R.id.expiry_txt);
        cardNumberText = (TextView) findViewById(R.id.card_num_txt);
        cardTypeImage = (ImageView) findViewById(R.id.card_type_img);
        cardBackImage = (ImageView)findViewById(R.id.card_back_img);
        setDefaultButton = (BottomButtonBar) findViewById(R.id.set_defaut);
        deleteButton = (BottomButtonBar) findViewById(R.id.delete_card);
        statusDeleteButton = (BottomButtonBar) findViewById(R.id.status_delete_btn);
        cardTypeText = (TextView) findViewById(R.id.card_type_txt);
        cardNumberLabel = (TextView) findViewById(R.id.card_num_lab);
        expiryLabel = (TextView) findViewById(R.id.expire_date_lab);


        defaultLayout = (LinearLayout) findViewById(R.id.default_layout);
        statusLayout = (RelativeLayout) findViewById(R.id.status_layout);
        nicknameLayout = (LinearLayout) findViewById(R.id.credit_card_nickname_layout);

        nicknameText = (TextView) findViewById(R.id.credit_card_nickname_text);

        mId = getIntent().getStringExtra("id");
        // A missing extra gives null, which is turned into "" below so that the equals calls in
        // deleteListener cannot throw.
        deleteState = getIntent().getStringExtra("deletestate");
        if ( deleteState == null) {
            deleteState = "";
        }
        // The rest of onCreate and every listener read their values from this row.
        card = CreditCardRepository.getInstance().findById(mId);
        cardTypeImage.setImageDrawable(ContextCompat.getDrawable(this, card.getCardTypeWalletImage()));
        // Expiry is built as month, slash, year, so month "8" and year "27" show as "8/27"; the
        // same text goes to expiryLabel.
        expiryText.setText(card.getValidMonth() + "/" + card.getValidYear());
        cardNumberText.setText(card.getLast4Code());
        cardTypeText.setText(card.getTypeText());
        cardNumberLabel.setText(card.getLast4Code());
        expiryLabel.setText(card.getValidMonth() + "/" + card.getValidYear());


        // The button starts disabled, and only a card whose priority is "0" enables it and gets a
        // click listener. A card with priority "1" leaves it disabled with no listener.
        setDefaultButton.disable();
        if ("0".equals(card.getPriority())) {
            setDefaultButton.enable();
            setDefaultButton.setOnClickListener(setDefaultClickListener);
        }

        deleteButton.setOnClickListener(deleteClickListener);

        defaultLayout.setVisibility(View.VISIBLE);

        // Status "3" shows the status panel, and its button shares the same delete listener as the
        // main delete button. Other statuses leave the panel as the layout defines it.
        if ("3".equals(card.getStatus())) {
            statusLayout.setVisibility(View.VISIBLE);
            statusDeleteButton.setOnClickListener(deleteClickListener);
        }


        // Issuers are tested in this order and the first match wins. A card that matches none
        // keeps the back image from the layout and the default text colours.
        if (card.isChinaTrust()) {
            cardBackImage.setImageResource(R.drawable.ic_wallet_creditcardback_ctbc);
        } else if (card.isEsun()) {
            // Only co-branded cards ("Y") choose a back by card face code, and an unmatched face
            // code falls back to the plain Esun back.
            if (card.isCobranded.equals("Y")) {
                if (card.getCardFace().equals("59")) {
                    cardBackImage.setImageResource(R.drawable.bg_wallet_creditcardback_esun_blue);
                } else if (card.getCardFace().equals("60")) {
                    cardBackImage.setImageResource(R.drawable.bg_wallet_creditcardback_esun_white);
                    // The same fixed ARGB colour is applied to the expiry and number text whenever
                    // one of these backs is chosen.
                    expiryText.setTextColor(0xFF2C3B47);
                    cardNumberText.setTextColor(0xFF2C3B47);
                } else if (card.getCardFace().equals("61")) {
                    cardBackImage.setImageResource(R.drawable.bg_wallet_creditcardback_esun_black);
                } else if (card.getCardFace().equals("62")) {
                    cardBackImage.setImageResource(R.drawable.bg_wallet_creditcardback_esun_pink);
                } else  {
                    cardBackImage.setImageResource(R.drawable.ic_wallet_creditcardback_esun);
                }
            } else{
                cardBackImage.setImageResource(R.drawable.ic_wallet_creditcardback_esun);
            }
        } else if (card.isTaishin()) {
            cardBackImage.setImageResource(R.drawable.ic_wallet_creditcardback_ts);
            expiryText.setTextColor(0xFF2C3B47);
            cardNumberText.setTextColor(0xFF2C3B47);
        } else if (card.isUbot()) {
            cardBackImage.setImageResource(R.drawable.ic_wallet_creditcardback_ub);
            expiryText.setTextColor(0xFF2C3B47);
            cardNumberText.setTextColor(0xFF2C3B47);
        }

        setNickName(card.getNickName());
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardDetailActivity.this, CreditCardNicknameActivity.class);
                intent.putExtra("creditcard_name", card.getNickName());
                intent.putExtra("creditcard_id", card.getId());
                // Request code 226 is the one onActivityResult checks when the nickname editor
                // returns.
                startActivityForResult(intent, 226);
                overridePendingTransition(R.anim.anim_up_in, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Handles only the nickname editor's result and ignores every other request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // reload the card after its nickname was edited
            case 226:
                if (resultCode == RESULT_OK) {
                    if(data.getExtras()!=null){
                        String sharedId = data.getStringExtra("creditcard_id");
                        // The card is reloaded and its nickname redrawn only when the returned id
                        // matches this card. The balance update below is still enqueued whenever
                        // extras are present, even if the ids differ.
                        if(sharedId.equals(card.getId())){
                            card = CreditCardRepository.getInstance().findById(sharedId);
                            setNickName(card.getNickName());
                        }
                        BalanceHelper.enqueueCardUpdate(CardDetailActivity.this);
                    }
                }
                break;
            default:
                break;
        }
    }



    /**
     * Handles the delete reply. On success the card is marked deleted locally and the closing
     * dialog depends on deleteState. On failure an error dialog is shown and the screen stays
     * open.
     */
    private final Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                // The reply carries its payload as a JSON string under "response", so it has to be
                // parsed a second time.
                JSONObject response = new JSONObject(jsonObject.getString("response"));
                if ("success".equals(response.getString("result"))) {
                    CreditCardRepository.getInstance().markDeleted(card);
                    CreditCardRepository.getInstance().save(card);

                    // Only a present, non-empty default_card_id promotes that card to priority "1"
                    // and saves it.
                    if (response.has("default_card_id") && (! response.getString("default_card_id").isEmpty())) {
                        CreditCardRow defaultCard = CreditCardRepository.getInstance().findById(response.getString("default_card_id"));
                        defaultCard.setPriority("1");
                        CreditCardRepository.getInstance().save(defaultCard);
                    }
                    // "isURLCoBranded" shows instruction text with ResultConfirmListener.
                    // "isCoBranded" and any other value show the plain success message with
                    // DeleteDoneListener. Both callbacks return RESULT_OK and finish.
                    if (deleteState.equals("isURLCoBranded")) {
                        MessageDialog dialog = new MessageDialog(CardDetailActivity.this,
                                "請至信用卡列表，點選『即時綁卡』，繼續進行綁卡。", "刪除卡片成功");
                        dialog.cancelButton.setVisibility(View.GONE);
                        dialog.contentLayout.setVisibility(View.GONE);
                        dialog.cancelButton.setText("取消");
                        dialog.confirmButton.setText("確定");
                        dialog.listener = new ResultConfirmListener(CardDetailActivity.this);
                        dialog.show();
                    } else if (deleteState.equals("isCoBranded")) {
                        MessageDialog dialog = new MessageDialog(CardDetailActivity.this,
                                "刪除卡片成功");
                        dialog.cancelButton.setVisibility(View.GONE);
                        dialog.contentLayout.setVisibility(View.GONE);
                        dialog.cancelButton.setText("取消");
                        dialog.confirmButton.setText("確定");
                        dialog.listener = new DeleteDoneListener(CardDetailActivity.this);
                        dialog.show();
                    } else {
                        MessageDialog dialog = new MessageDialog(CardDetailActivity.this,
                                "刪除卡片成功");
                        dialog.cancelButton.setVisibility(View.GONE);
                        dialog.contentLayout.setVisibility(View.GONE);
                        dialog.cancelButton.setText("取消");
                        dialog.confirmButton.setText("確定");
                        dialog.listener = new DeleteDoneListener(CardDetailActivity.this);
                        dialog.show();
                    }

                } else {
                    // An outstanding-fee result gets its own message, and every other non-success
                    // result gets the generic no-response message.
                    if ("must_pay_outstanding_fee".equals(response.getString("result"))) {
                        ConfirmDialog errorDialog = new ConfirmDialog(CardDetailActivity.this, R.string.dialog_delete_card_ar_error);
                        errorDialog.show();
                    }
                    else {
                        ConfirmDialog errorDialog = new ConfirmDialog(CardDetailActivity.this, R.string.dialog_content_system_no_response);
                        errorDialog.show();
                    }
                }
            } catch (Exception e) {
                // A parse error is only reported, with no dialog shown, and the screen stays open.
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Handles the set-default reply by moving priority "1" to this card in the repository, and
     * only on a "success" result.
     */
    private final Response.Listener<JSONObject> setDefaultListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                JSONObject response = new JSONObject(jsonObject.getString("response"));
                if ("success".equals(response.getString("result"))) {
                    // update card priority
                    CreditCardRepository.getInstance().clearPriorities();
                    card.setPriority("1");
                    CreditCardRepository.getInstance().save(card);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            } finally {
                // Runs for success, for a non-success result and for a parse exception alike, so
                // the screen closes once any reply arrives.
                finish();
            }
        }
    };

    /**
     * Shared by both requests. A network failure shows the generic dialog and leaves the screen
     * open, unlike setDefaultListener.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ConfirmDialog errorDialog = new ConfirmDialog(CardDetailActivity.this, R.string.dialog_content_system_no_response);
            errorDialog.show();
        }
    };

    private View.OnClickListener setDefaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                JSONObject data = new JSONObject();
                data.put("credit_card_id", card.getId());
                // Sends only the card id to the default endpoint, and the reply is handled by
                // setDefaultListener or errorListener.
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/creditcard/default"), data, setDefaultListener, errorListener, setDefaultButton, CardDetailActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * A click only opens a confirmation dialog, and the delete request is sent from onConfirm.
     * Dismissing the dialog through onCancel2 does nothing, so the card is left as it was.
     */
    private final class DeleteCardClickListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
        private CardDetailActivity activity;

        DeleteCardClickListener(CardDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            MessageDialog dialog = new MessageDialog(activity, "請確認是否將此卡片刪除");
            dialog.listener = this;
            dialog.show();
        }

        @Override
        public void onConfirm() {
            try {
                JSONObject data = new JSONObject();
                data.put("credit_card_id", card.getId());
                // Sends the same id payload to the delete endpoint, and the outcome is handled by
                // deleteListener or errorListener.
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/creditcard/delete"), data, deleteListener, errorListener, setDefaultButton, CardDetailActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

        @Override
        public void onCancel2() {

        }
    }

    /**
     * Built as a field initializer when the activity is constructed, so it already exists when
     * onCreate attaches it to both delete buttons.
     */
    private DeleteCardClickListener deleteClickListener = new DeleteCardClickListener(this);

    @Override
    protected final int getPageType() {
        return 1;
    }

    private ImageView cardTypeImage;
    private ImageView cardBackImage;

    private TextView cardTypeText;
    private TextView cardNumberText;
    private TextView cardNumberLabel;
    private TextView expiryText;
    private TextView expiryLabel;

    private RelativeLayout statusLayout;

    private TextView nicknameText;

    private String mId;

    /**
     * On confirm, returns RESULT_OK with an empty intent and closes the screen.
     */
    private class DeleteDoneListener implements BaseDialog.BaseDialogCallback {

        private CardDetailActivity activity;

        DeleteDoneListener(CardDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            Intent data = new Intent();
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }

        @Override
        public void onCancel2() {

        }
    }

    /**
     * Behaves the same as DeleteDoneListener, but it is a separate type used only for the
     * "isURLCoBranded" dialog.
     */
    private class ResultConfirmListener implements BaseDialog.BaseDialogCallback {

        private CardDetailActivity activity;

        ResultConfirmListener(CardDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            Intent data = new Intent();
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }

        @Override
        public void onCancel2() {

        }
    }

    private void setNickName(String name) {
        // Only the exact empty string shows the grey placeholder, and any other value is shown as
        // given in the darker colour.
        if ("".equals(name)) {
            nicknameText.setTextColor(0xFF949AA1);
            nicknameText.setText("自訂信用卡名稱");
        }
        else {
            nicknameText.setTextColor(0xFF4A4A4A);
            nicknameText.setText(name);
        }
    }

    /**
     * Finishes directly instead of calling super, so the exit can use its own animation in place
     * of the default.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_down_out);
    }
}
