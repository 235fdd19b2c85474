package app.payment;

/**
 * The invoice methods that the order form (InvoiceActivity) offers, in the order of its sheet:
 * member carrier, common carrier (a phone barcode of 8 characters or a citizen certificate of 16),
 * donation, duplicate and triplicate invoice. Maps them to and from the server's codes, which are
 * those of TransactionType plus "E1" for the duplicate paper invoice.
 */
public final class InvoiceUtils {
    private static final String[] LABELS = {"會員載具", "共通性載具", "捐贈發票", "二聯式發票", "三聯式發票"};

    private InvoiceUtils() {
    }

    public static String[] getInvoiceMethodLabels() {
        return LABELS;
    }

    public static String getInvoiceMethodByIndex(int index) {
        return LABELS[index];
    }

    /** The label of a server code; both carrier codes show as the common carrier, unknown codes as "". */
    public static String getInvoiceMethodLabel(String code) {
        switch (code) {
            case "C1":
                return LABELS[0];
            case "A1":
            case "B1":
                return LABELS[1];
            case "D1":
                return LABELS[2];
            case "E1":
                return LABELS[3];
            case "F1":
                return LABELS[4];
            default:
                return "";
        }
    }

    /** The server code of a label; the common carrier's code follows the carrier id's kind. */
    public static String buildInvoiceMethodParam(String label, String carrierId) {
        if (label.equals(LABELS[1])) {
            return carrierId.length() == 8 ? "A1" : "B1";
        }
        if (label.equals(LABELS[3])) {
            return "E1";
        }
        return TransactionType.typeToCode(label);
    }
}
