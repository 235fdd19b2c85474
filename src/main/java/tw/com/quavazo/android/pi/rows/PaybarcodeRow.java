package tw.com.quavazo.android.pi.rows;

/**
 * One payment barcode as PaybarcodeGenerator builds it from a stored OTP: the serial line and the
 * validation line that are drawn as two codes. It is shown, never stored.
 */
public class PaybarcodeRow {

    private String serial;
    private String validation;

    public PaybarcodeRow() {
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }
}
