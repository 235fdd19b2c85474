/*
 * Shows one fee settlement, looked up by the settlement_id intent extra: amount, id, settle time
 * and status. When a card is attached, it also shows the card image, the last four digits and a
 * nickname cut to fit one line. Close finishes with a reverse slide, and detail hands the same id
 * to SettlementDetailActivity2 and finishes this screen.
 */
package app.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;

public class SettlementDetailActivity extends BaseActivity {
    private String settlementId;
    private TransactionFeeSettlementRow settlementRow;
    private MoneyInputView moneyView;
    private TextView idView;
    private TextView settledAtView;
    private TextView labelView;
    private TextView nicknameView;
    private ImageView cardImageView;
    private TextView cardLast4View;
    private TextView statusView;

    private BottomButtonBar closeButton;
    private BottomButtonBar detailButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_settlement_detail;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settlement_detail);

        this.settlementId = this.getIntent().getStringExtra("settlement_id");
        TransactionFeeRepository repository = TransactionFeeRepository.getInstance();
        // The row is used at once without a null check, so the extra must name a settlement the
        // repository can return.
        this.settlementRow = repository.getSettlementById(this.settlementId);

        this.setToolbarTitle(settlementRow.getTitle());
        this.setupToolbar();

        this.moneyView = (MoneyInputView)this.findViewById(R.id.money);
        this.moneyView.setMoney(this.settlementRow.getMoney());

        this.idView = (TextView)this.findViewById(R.id.id);
        this.idView.setText(this.settlementRow.getId());

        this.settledAtView = (TextView)this.findViewById(R.id.settled_at);
        this.settledAtView.setText(this.settlementRow.getSettledAtDateText());

        this.labelView = (TextView)this.findViewById(R.id.label);
        this.nicknameView = (TextView)this.findViewById(R.id.nickname);

        if (this.settlementRow.getCard() != null){
            this.cardImageView = (ImageView)this.findViewById(R.id.card_image);
            this.cardImageView.setImageResource(this.settlementRow.getCard().getCardTypeImageForPaymentMode());
            this.cardLast4View = (TextView)this.findViewById(R.id.card_last4);
            // By default the last four digits get an ellipsis prefix. The branches below drop it
            // when the nickname is blank or shown in full.
            this.cardLast4View.setText("..." + this.settlementRow.getCard().getLast4Code());

            if (this.settlementRow.getCard().getNickName().equals("")) {
                this.nicknameView.setVisibility(View.INVISIBLE);
                this.cardLast4View.setText(this.settlementRow.getCard().getLast4Code());
            } else {
                //依剩餘寬度截斷暱稱
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The width left for the nickname is the screen width minus 54dp, minus the
                // natural widths of the label, the last-four text and the card image. measure(0,
                // 0) passes UNSPECIFIED specs, so each view reports its unconstrained size.
                int w = (displayMetrics.widthPixels - (int)(54 * DisplayDensity.density));

                this.labelView.measure(0, 0);
                int t = w - this.labelView.getMeasuredWidth();
                this.cardLast4View.measure(0, 0);
                t = t - this.cardLast4View.getMeasuredWidth();
                this.cardImageView.measure(0, 0);
                // Example: a screen 1080px wide at density 3 gives w 918. A label of 300, last
                // four of 200 and an image of 100 leave t at 318.
                t = t - this.cardImageView.getMeasuredWidth();

                Paint textPaint = this.nicknameView.getPaint();
                textPaint.setSubpixelText(true);
                // breakText counts how many leading characters fit within t pixels. For a
                // 15-character nickname of which 10 fit, c is 10 and the first 10 characters are
                // shown.
                int c = textPaint.breakText(this.settlementRow.getCard().getNickName(), 0, this.settlementRow.getCard().getNickName().length(), true, t, null);
                String s = this.settlementRow.getCard().getNickName().substring(0, c);
                // The prefixed last-four text stays only when the nickname is actually cut. When
                // the whole nickname fits, or none of it does, the plain last four digits are
                // shown.
                if (s.length() == this.settlementRow.getCard().getNickName().length() || c == 0 || c > this.settlementRow.getCard().getNickName().length()) {
                    this.cardLast4View.setText(this.settlementRow.getCard().getLast4Code());
                }
                this.nicknameView.setText(s);
            }
        }

        this.statusView = (TextView)this.findViewById(R.id.status);
        this.statusView.setText(this.settlementRow.getStatusText());

        this.closeButton = (BottomButtonBar)this.findViewById(R.id.close_button);
        final SettlementDetailActivity activity = this;
        // Close finishes with left_push_in and right_push_out, the reverse of the slide used to
        // open the detail screen.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.left_push_in, R.anim.right_push_out);
            }
        });
        this.closeButton.enable();

        this.detailButton = (BottomButtonBar)this.findViewById(R.id.detail_button);
        this.detailButton.enable();
        this.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen replaces this one rather than stacking on it, because this
                // activity finishes after starting it.
                Intent intent = new Intent(activity, SettlementDetailActivity2.class);
                intent.putExtra("settlement_id", activity.settlementId);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.right_push_in, R.anim.left_push_out);
            }
        });
    }
}
