/*
 * Asks for a four-digit payment code to confirm a refund of the transaction named by the "txn_id"
 * extra. The button's listener checks the code and, after a confirm dialog, sends the refund
 * request. refundResponseListener then saves the updated transaction and opens the refund detail
 * screen. Any exception while handling the response, including a non-success status, sends the
 * user to RefundNameActivity instead.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.sql.SQLException;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class RefundActivity2 extends BaseActivity
{
  FormInputView paymentCodeInput;
  /**
   * Read from the launching intent, sent in the refund request and passed on to whichever screen
   * opens next.
   */
  String transactionId;
  BottomButtonBar refundButton;
  private NumberKeyboardView refundKeyboard;
  private TextView confirmView;
  private TransactionRow transaction;
  private View.OnClickListener submitClickListener = new RefundSubmitListener(this);
  Response.Listener<JSONObject> refundResponseListener = new Response.Listener<JSONObject>()
  {

    public void onResponse(JSONObject response)
    {
      try
      {
        // A non-success status throws, so control jumps to the catch below instead of showing an
        // error here.
        if (!"success".equals(response.getString("status"))) {
          throw new InvalidRequestException(response.getString("err_message"), response.getString("err_code"), response.getString("err_type"));
        }
        JSONObject result = new JSONObject(response.getString("response"));
        // A wrong payment code clears the field and shows a dialog, leaving the user on this
        // screen to try again.
        if ("invalid_paymentcode".equals(result.getString("result")))
        {
          RefundActivity2.this.paymentCodeInput.setText("");
          AppUtil.getInstance();
          new ConfirmDialog(RefundActivity2.this, "支付密碼錯誤，請重新操作").show();
          return;
        }
        // Copies the returned "txn" object into the local row before saving, so the stored
        // transaction matches the server's copy.
        RefundActivity2.this.transaction.setByJSONObject(result.getJSONObject("txn"));
        TransactionDao.getInstance();
        try
        {
          TransactionDao.save(RefundActivity2.this.transaction);
        }
        catch (SQLException sqlException)
        {
          AppUtil.reportException(sqlException);
          // Rethrown after reporting so a failed save takes the same catch path as every other
          // error.
          throw sqlException;
        }
        Intent intent = new Intent(RefundActivity2.this, RefundDetailActivity.class);
        intent.putExtra("txn_id", RefundActivity2.this.transactionId);
        RefundActivity2.this.startActivity(intent);
        RefundActivity2.this.finish();
        RefundActivity2.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return;
      }
      catch (Exception e)
      {
        // Every failure above ends here, including the InvalidRequestException and a rethrown
        // SQLException, and it forwards the same transaction id.
        Intent intent = new Intent(RefundActivity2.this, RefundNameActivity.class);
        intent.putExtra("txn_id", RefundActivity2.this.transactionId);
        RefundActivity2.this.startActivity(intent);
        RefundActivity2.this.finish();
        RefundActivity2.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    }
  };
  /**
   * Taken from the "refund_message" extra and sent unchanged with the refund request.
   */
  String refundMessage;

  protected void onCreate(Bundle savedInstanceState)
  {
    this.themeResId = R.string.screen_refund;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_refund2);
    setToolbarTitle("退款");
    this.transactionId = getIntent().getStringExtra("txn_id");
    this.refundMessage = getIntent().getStringExtra("refund_message");
    TransactionDao.getInstance();
    this.transaction = TransactionDao.findById(this.transactionId);
    this.refundKeyboard = ((NumberKeyboardView)findViewById(R.id.number_keyboard));
    this.refundButton = ((BottomButtonBar)findViewById(R.id.button_refund));
    this.paymentCodeInput = ((FormInputView)findViewById(R.id.textview_payment_code));
    this.paymentCodeInput.setNumberKeyboard(this.refundKeyboard);
    FormInputView input = this.paymentCodeInput;
    // Adds no-suggestions to the existing input type and masks the characters, so the code is
    // neither suggested nor shown.
    input.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | input.editText.getInputType());
    input.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    this.paymentCodeInput.nextButton = this.refundButton;

    this.confirmView = ((TextView)findViewById(R.id.text_confirm));
    this.confirmView.setOnClickListener(new PayClickListener(this,false));

    // Starts disabled; the submit listener still checks the code format on its own before anything
    // is sent.
    this.refundButton.disable();
    this.refundButton.setOnClickListener(this.submitClickListener);
  }
}
