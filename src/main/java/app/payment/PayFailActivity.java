/*
 * Shows a payment-failure screen with the same icon in either case and a message that depends on
 * the errCode extra. The screen always returns RESULT_OK to its caller. The "target" extra tells
 * the caller what to do: "kgi_try_again" comes from the bottom button, and "kgi_finish" comes from
 * the back key.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import app.ErrorCodeHelper;

public class PayFailActivity extends BaseActivity{

    private ImageView iconView;
    private TextView messageView, titleView;
    private BottomButtonBar payButton;

    private String source, errCode, errMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme id is set ahead of super.onCreate and setContentView.
        this.themeResId = R.style.AppTheme_Payment_NoActionBar_PFSI;

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_pay_fail);

        this.setupViews();

        this.source = this.getIntent().getStringExtra("kgi_source");

        this.iconView = (ImageView) findViewById(R.id.complete_icon);
        this.messageView = (TextView) findViewById(R.id.complete_reason);
        this.titleView = (TextView) findViewById(R.id.title);

        this.errCode = this.getIntent().getStringExtra("errCode");
        this.errMsg = this.getIntent().getStringExtra("errMsg");

        // For a non-empty code, errMsg is put on the shared ErrorCodeHelper instance before
        // getErrorMessage(errCode), and the shown text is whatever that lookup returns. A null or
        // empty code falls back to the fixed text.
        if (errCode != null && !errCode.equals("")){

            this.iconView.setImageResource(R.drawable.ic_pay_fail);
            ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
            errorMessages.errorMessage = errMsg;
            this.messageView.setText(errorMessages.getErrorMessage(errCode));
        }
        else{

            this.iconView.setImageResource(R.drawable.ic_pay_fail);
            this.messageView.setText("資料處理失敗，\n請重新操作或聯絡客服。");
        }

        this.payButton = (BottomButtonBar) findViewById(R.id.pay_button);

        final PayFailActivity activity = this;

        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The caller tells this result apart from the back-key one by the "target" extra,
                // not by the result code, which is RESULT_OK in both.
                Intent intent = new Intent();
                intent.putExtra("target", "kgi_try_again");
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // The result is set and the activity finished here without calling super.onBackPressed, so
        // leaving always reports "kgi_finish".
        Intent intent = new Intent();
        intent.putExtra("target", "kgi_finish");
        this.setResult(RESULT_OK, intent);

        this.finish();
    }
}
