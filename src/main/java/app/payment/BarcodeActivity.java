/*
 * Shows a transaction's barcode. onCreate looks up the transaction and the bill by the txn_id
 * extra, and the bill's barcode status then picks the path. Status "Y" starts a BarcodeRenderTask,
 * which encodes the bill's barcode data into a bitmap off the main thread, then rotates it a
 * quarter turn into barcodeImage on the main thread. Status "W" shows a status text and a
 * placeholder image instead. Any other status leaves the layout as inflated.
 */
package app.payment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import tw.com.quavazo.android.pi.rows.BillRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class BarcodeActivity extends BaseActivity {
    private ImageView barcodeImage;
    private TextView statusText;
    private ImageView placeholderImage;

    private TransactionRow transaction;
    private BillRow bill;

    private String txnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.ActionBarContact;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_fragment);

        setToolbarTitle("交易憑證");
        initToolbar();

        txnId = getIntent().getStringExtra("txn_id");

        transaction = TransactionDao.getInstance().findById(txnId);
        bill = BillDao.getInstance().findBill(txnId);

        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        statusText = (TextView) findViewById(R.id.status_text);
        placeholderImage = (ImageView) findViewById(R.id.placeholder_image);

        if (bill.getBarcodeStatus().equals("Y")) {
            new BarcodeRenderTask().execute();
        } else if (bill.getBarcodeStatus().equals("W")) {
            statusText.setVisibility(View.VISIBLE);
            placeholderImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Width and height start at 1200, and renderBarcode may lower height on this instance, so each
     * render uses a fresh task; an AsyncTask can only be executed once anyway.
     */
    final class BarcodeRenderTask extends AsyncTask<Void, Void, Bitmap[]> {
        private int foregroundColor = (Color.BLACK);
        private int backgroundColor = (Color.WHITE);

        private int width = 1200;
        private int height = 1200;

        final BarcodeActivity activity = BarcodeActivity.this;

        @Override
        protected Bitmap[] doInBackground(Void... voids) {
            return renderBarcode();
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);

            // A null result means encoding failed and was already reported, so the image view is
            // left empty.
            if (null != result) {
                // Rotate the rendered barcode
                Matrix matrix = new Matrix();
                // Rotating by 90 degrees swaps the dimensions. A 1200x400 linear barcode becomes
                // 400 wide and 1200 tall, so it runs along the screen's long side, while a
                // 1200x1200 QR code keeps its size.
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(result[0], 0, 0, result[0].getWidth(), result[0].getHeight(), matrix, true);
                barcodeImage.setImageBitmap(rotatedBitmap);
            }

        }

        private Bitmap[] renderBarcode() {
            try {
                // QR code is used for any barcode type other than code39 or code128. The two
                // linear formats drop the height to 400, so they encode as 1200x400 strips.
                BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;

                if (activity.bill.getBarcodeType().equals("code39")) {
                    barcodeFormat = BarcodeFormat.CODE_39;
                    height = 400;
                } else if (activity.bill.getBarcodeType().equals("code128")) {
                    barcodeFormat = BarcodeFormat.CODE_128;
                    height = 400;
                }

                // The one-element array matches the task's Bitmap[] result type; any exception
                // during encoding returns null instead.
                Bitmap[] result = new Bitmap[1];
                result[0] = BarcodeEncoder.encode(
                        activity.bill.getBarcodeData(), barcodeFormat, width, height, BarcodeEncoder.margin);
                return result;
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            return null;
        }
    }
}
