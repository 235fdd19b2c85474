package tw.com.quavazo.android.pi.rows;

/**
 * 付款方式
 */
public abstract class PaymentModeRow extends Row {
}
