package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * Shows the invoice carrier barcode: the caller puts the code in code and codeText and the drawn
 * barcode in barcodeImage. A tap outside closes it.
 */
public final class CarrierBarcodeDialog extends Dialog {
    public String code;
    public final TextView codeText;
    public final ImageView barcodeImage;

    public CarrierBarcodeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_carrier_barcode);
        setCanceledOnTouchOutside(true);
        codeText = (TextView) findViewById(R.id.carrier_barcode_text);
        barcodeImage = (ImageView) findViewById(R.id.carrier_barcode_image);
    }
}
