package app.payment;

/**
 * The renderer of the invoice carrier's barcode. PaymentCodeActivity6 makes one before it paints
 * the barcode's modules into pixels itself; it holds nothing.
 */
public final class BarcodeRenderer {
}
