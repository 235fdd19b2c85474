/*
 * Shows a confirmation screen after a card is bound. It fills the title and description with fixed
 * texts, closes itself when OK is tapped, and reports the screen view through
 * PaymentVerifier.trackScreen.
 */
package app.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CardBindSuccessActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pikey_bind_success);
        
        TextView warningTitle = (TextView) findViewById(R.id.warning_title);
        TextView contentDesc = (TextView) findViewById(R.id.content_desc);
        
        warningTitle.setText("Pi 拍錢包信用卡綁卡成功");
        contentDesc.setText("請至信用卡列表確認。");
        
        Button buttonOK = (Button) findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CardBindSuccessActivity.this.finish();
            }
        });
        PaymentVerifier.trackScreen(this, R.string.screen_card_bind_success);
    }
}
