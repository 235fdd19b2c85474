package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * The custom items (add-ons) of one goods in a combo, opened by the goods option and combo
 * screens with the product and goods and "json_product". Confirming returns the product's JSON as
 * "json_data" with RESULT_OK, as chosen so far; picking the add-ons themselves is issue [18]'s.
 */
public class CustomItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_item);
        setToolbarTitle(R.string.custom_item_title);
        ((TextView) findViewById(R.id.custom_item_message)).setText(R.string.custom_item_message);
        findViewById(R.id.custom_item_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("json_data", getIntent().getStringExtra("json_product"));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
