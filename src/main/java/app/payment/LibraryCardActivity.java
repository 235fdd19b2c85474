/*
 * Shows a library card built from the intent extras "library_card_number", "name" and
 * "gov_source", with the number and name masked and today's date. BarcodeTask draws the barcode
 * off the main thread. When it succeeds, a LibraryCardCountdown is started that writes mm:ss into
 * countdownView and closes the screen after five minutes. The terms button opens a web page with
 * request 234. RESULT_OK there opens LibraryAuthActivity with request 82, and an OK result from
 * that relaunches this screen with the returned extras.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.quavazo.android.pi.R;

public class LibraryCardActivity extends BaseActivity {
  private ImageView barcodeView;
  private String cardNumber;
  private TextView cardNumberView;
  /**
   * Shared by BarcodeTask, LibraryCardCountdown's owner and onDestroy; keeping one field lets each
   * new timer replace the last.
   */
  CountDownTimer countdownTimer;
  TextView countdownView;
  private BottomButtonBar closeButton;
  private String govSource;
  private TextView issueDateView;
  private String name;
  private TextView nameView;
  private BottomButtonBar termsButton;

  final class BarcodeTask extends AsyncTask<String, Void, Bitmap[]> {
    private LibraryCardActivity activity;
    private int backgroundColor;
    private int barColor;
    private int height;
    private int width;

    private BarcodeTask() {
      this.barColor = -16777216;
      this.backgroundColor = -1;
      this.width = 1200;
      this.height = 400;
      this.activity = LibraryCardActivity.this;
    }

    BarcodeTask(byte b) {
      this();
    }

    @Override
    protected final Bitmap[] doInBackground(String... strArr) {
      // Runs on AsyncTask's background thread; the bitmap is then handed to onPostExecute on the
      // main thread.
      return generateBarcode(strArr);
    }

    @Override
    protected final void onPostExecute(Bitmap[] bitmapArr) {
      super.onPostExecute(bitmapArr);
      // A null array means no barcode was made, so no countdown starts and the screen stays open
      // until closed.
      if (bitmapArr != null) {
        this.activity.barcodeView.setImageBitmap(bitmapArr[0]);
        if (this.activity.countdownTimer != null) {
          // Cancels an earlier timer so only one countdown can finish the activity.
          this.activity.countdownTimer.cancel();
        }
        this.activity.countdownTimer = new LibraryCardCountdown(this.activity).start();
      }
    }

    private Bitmap[] generateBarcode(String... strArr) {
      try {
        // Inputs of zero or one character give null; a null card number throws here, is reported,
        // and also gives null.
        if (strArr[0].length() <= 1) {
          return null;
        }
        return new Bitmap[]{BarcodeEncoder.encode(strArr[0], BarcodeEncoder.BARCODE_FORMAT)};
      } catch (Exception e) {
        AppUtil.reportException(e);
        return null;
      }
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    this.themeResId = R.style.CustomDimActivityTheme;
    super.onCreate(bundle);
    setContentView(R.layout.activity_library_card);
    setToolbarTitle(R.string.label_borrow_title);
    setupToolbar();
    setupBackButton();
    this.cardNumber = getIntent().getStringExtra("library_card_number");
    this.name = getIntent().getStringExtra("name");
    this.govSource = getIntent().getStringExtra("gov_source");
    this.countdownView = (TextView) findViewById(R.id.tv_countdown);
    this.barcodeView = (ImageView) findViewById(R.id.iv_barcode);
    this.cardNumberView = (TextView) findViewById(R.id.tv_number);
    this.nameView = (TextView) findViewById(R.id.tv_name);
    this.issueDateView = (TextView) findViewById(R.id.tv_issue_date);
    // Hide the middle digits of the card number
    String number = this.cardNumber;
    // Needs at least 8 characters, or substring throws. For example "1234567890" becomes
    // "12345***90".
    this.cardNumberView.setText("借閱證號：" + (number == null ? ""
        : number.substring(0, 5) + "***" + number.substring(8, number.length())));
    this.nameView.setText("姓名：" + AccountCipher.maskInner(this.name));
    // Shows the date the screen was opened, in yyyy/MM/dd form.
    this.issueDateView.setText("條碼產生日期：" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
    this.termsButton = (BottomButtonBar) findViewById(R.id.bbb_terms);
    this.termsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        Intent intent = new Intent(LibraryCardActivity.this, WebViewActivity.class);
        intent.putExtra("connect_url", "https://www.wallet-app.example/legal/enterprise/library/policy");
        intent.putExtra("term", true);
        intent.putExtra("show_title", "資料蒐集聲明");
        intent.putExtra("term_source_page", "city_library");
        // Request code 234 is matched in onActivityResult to continue to the authorization step.
        LibraryCardActivity.this.startActivityForResult(intent, 234);
        LibraryCardActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });
    this.closeButton = (BottomButtonBar) findViewById(R.id.bbb_close);
    this.closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        LibraryCardActivity.this.finish();
      }
    });
    new BarcodeTask((byte) 0).execute(new String[]{this.cardNumber});
    try {
      // Raises screen brightness to the maximum (1.0) while the card is shown; any exception is
      // only logged.
      getWindow().getAttributes().screenBrightness = 1.0f;
    } catch (Exception e) {
      AppUtil.e(e.toString());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Cancelled so the countdown cannot call finish on a destroyed activity.
    if (this.countdownTimer != null) {
      this.countdownTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int i, int i2, Intent intent) {
    super.onActivityResult(i, i2, intent);
    switch (i) {
      case 82:
        switch (i2) {
          case Activity.RESULT_OK:
            Bundle extras = intent.getExtras();
            if (extras != null) {
              String string = extras.getString("gov_source");
              String string2 = extras.getString("auth_id");
              String string3 = extras.getString("name");
              Intent intent2 = new Intent(this, LibraryCardActivity.class);
              // The returned auth_id becomes the card number of the new screen.
              intent2.putExtra("library_card_number", string2);
              intent2.putExtra("name", string3);
              intent2.putExtra("gov_source", string);
              startActivity(intent2);
              // The current screen is finished so only the relaunched card, with its own timer,
              // stays open.
              finish();
              overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
              return;
            }
            return;
          default:
            return;
        }
      case 234:
        switch (i2) {
          case Activity.RESULT_OK:
            Intent intent3 = new Intent(this, LibraryAuthActivity.class);
            intent3.putExtra("gov_source", this.govSource);
            startActivityForResult(intent3, 82);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return;
          default:
            return;
        }
      default:
        return;
    }
  }
}
