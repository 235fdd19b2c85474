/*
 * Shows a transparent error dialog whose picture, title and detail text are chosen from intent
 * extras. If an error_type extra is supplied, the texts come from the shared ErrorCodeHelper for
 * the error code; otherwise a few codes get fixed texts, some varying by the gov_source extra, and
 * the remaining codes fall back to the helper. Both the bottom button and the back key close the
 * dialog with RESULT_OK, but only the button also clears StringCache and plays the zoom exit
 * transition.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import app.ErrorCodeHelper;

public class ErrorDialogActivity extends BaseActivity {

    private BottomButtonBar actionButton;

    private ImageView imageView;

    private TextView titleView;

    private TextView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppThemeTransparentAnimActivity;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error_dialog);

        initViews();

        actionButton = findViewById(R.id.button_bottom);
        actionButton.setOnClickListener(view -> {
            StringCache.clear();

            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);

            finish();
            overridePendingTransition(R.anim.anim_disappear_zoom_in, R.anim.anim_disappear_zoom_out);
        });

        imageView = findViewById(R.id.error_imageview);
        titleView = findViewById(R.id.error_title_textview);
        detailView = findViewById(R.id.error_detail_textview);
        // -1 marks a missing error_type extra and selects the code-by-code branch below.
        int errType = -1;
        try {
            errType = getIntent().getIntExtra("error_type", -1);
            String pcErrCode = getIntent().getStringExtra("err_code");
            String pcErrMsg = getIntent().getStringExtra("err_message");

            if (errType != -1) {
                titleView.setText(ErrorCodeHelper.getInstance().getBriefErrorMessage(pcErrCode));
                ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
                // The server's message is stored on the shared helper instance before the helper
                // is asked for the detail text of the code.
                errorMessages.errorMessage = pcErrMsg;
                detailView.setText(errorMessages.getErrorMessage(pcErrCode));

            } else {
                String govSource = getIntent().getStringExtra("gov_source");

                // These literal codes are checked before the helper's classifications, so they
                // always get the fixed texts here; this is the only branch that changes the
                // picture.
                if ("123".equals(pcErrCode)) {
                    imageView.setImageResource(R.drawable.ic_cantpay);
                    titleView.setText("無法辨識此停車單");
                    detailView.setText("此停車單非臺北市繳費通知單，無法使用掃描繳費功能，請確認資料是否正確或請重新操作。如有疑問請與客服連繫。");

                } else if ("18105".equals(pcErrCode)) {

                    // For example, code 18105 with gov_source "hualien" yields the
                    // recorded-for-later message, while a null or any other source yields the
                    // already-paid message.
                    if ((govSource != null) && ("chupei".equals(govSource) || "hualien".equals(govSource))) {
                        titleView.setText("已為您記下這張停車單");
                        detailView.setText("目前還無法查詢到此筆停車紀錄，很可能是因為開單員尚未上傳此筆資訊，或已繳費完成，我們將記下此單號，待查詢到資料後立即通知您完成繳費，另外若為平信繳費通知、掛號寄出之催繳及舉發通知請透過其他管道繳納，如有疑問請與客服聯繫。");

                    } else {
                        titleView.setText("此停車單不可繳費");
                        detailView.setText("此單已繳款完成，請勿重複繳費。\n如有疑問請與客服聯繫。");
                    }

                } else if ("1218".equals(pcErrCode)) {
                    titleView.setText("此繳費單無法繳款");

                    // A missing gov_source is treated like taipei, which adds the service desk
                    // contact to the text.
                    if ((govSource == null) || "taipei".equals(govSource)) {
                        detailView.setText("此繳費單可能因逾期無法繳款，或資料查詢異常，如有疑問請洽臺北市停管處服務台 (02)2726-9600");

                    } else {
                        detailView.setText("此繳費單可能因逾期無法繳款，或資料查詢異常。");
                    }

                } else if (ErrorCodeHelper.isParkingBillNotPayable(pcErrCode)) {
                    titleView.setText(ErrorCodeHelper.getInstance().getBriefErrorMessage(pcErrCode));
                    ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
                    errorMessages.errorMessage = pcErrMsg;
                    detailView.setText(errorMessages.getErrorMessage(pcErrCode));

                } else if (ErrorCodeHelper.isTransactionCode(pcErrCode)) {
                    titleView.setText("此繳費單無法繳款");
                    ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
                    errorMessages.errorMessage = pcErrMsg;
                    detailView.setText(errorMessages.getErrorMessage(pcErrCode));

                } else {
                    // Any other code gets only its detail text from the helper; the title keeps
                    // its layout default.
                    ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
                    errorMessages.errorMessage = pcErrMsg;
                    detailView.setText(errorMessages.getErrorMessage(pcErrCode));
                }
            }

        } catch (Exception e) {
            // errors while reading the extras leave the dialog with its default texts
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK like the button does, but leaves StringCache untouched and uses the
        // default exit transition.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
