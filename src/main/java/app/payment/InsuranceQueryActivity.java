package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.InsuranceQueryBillRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * The insurance premium query that the insurance scanner's help opens, for a bill that can't be
 * scanned: the vehicle (car "1" or motorcycle "2", plate number) and the insured person (ID,
 * phone, email) go as an InsuranceQueryBillRow to InsurancePaymentActivity, whose insurer page
 * finds the premium and hands back its pay token. A malformed ID or an empty field is refused
 * here with a message.
 */
public class InsuranceQueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_query);
        setToolbarTitle(R.string.insurance_query_title);

        final EditText plateInput = (EditText) findViewById(R.id.insurance_query_plate);
        final EditText idInput = (EditText) findViewById(R.id.insurance_query_id);
        final EditText phoneInput = (EditText) findViewById(R.id.insurance_query_phone);
        final EditText emailInput = (EditText) findViewById(R.id.insurance_query_email);
        final RadioGroup typeGroup = (RadioGroup) findViewById(R.id.insurance_query_vehicle_type);
        phoneInput.setText(ProfileRow.getInstance().getMobilePhone());

        ((BottomButtonBar) findViewById(R.id.insurance_query_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = idInput.getText().toString().trim().toUpperCase();
                if (!PasswordRules.isValidTwId(id)) {
                    new ConfirmDialog(InsuranceQueryActivity.this, R.string.message_dialog_input_wrong_id).show();
                    return;
                }
                if (plateInput.getText().toString().trim().isEmpty() || phoneInput.getText().toString().trim().isEmpty()) {
                    new ConfirmDialog(InsuranceQueryActivity.this, R.string.insurance_query_message).show();
                    return;
                }
                InsuranceQueryBillRow bill = new InsuranceQueryBillRow();
                bill.setVehicleType(typeGroup.getCheckedRadioButtonId() == R.id.insurance_query_motorcycle ? "2" : "1");
                bill.setVehicleNum(plateInput.getText().toString().trim().toUpperCase());
                bill.setVehicleUserId(id);
                bill.setVehicleUserPhone(phoneInput.getText().toString().trim());
                bill.setVehicleUserMail(emailInput.getText().toString().trim());
                Intent intent = new Intent(InsuranceQueryActivity.this, InsurancePaymentActivity.class);
                intent.putExtra("insuranceQueryBill", bill);
                startActivity(intent);
            }
        });
    }
}
