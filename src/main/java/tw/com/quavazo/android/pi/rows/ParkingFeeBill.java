package tw.com.quavazo.android.pi.rows;

/**
 * 類別功能說明：停車帳單
 */
public class ParkingFeeBill {

    /**
     * 未付款
     */
    public static final String STATUS_AVAILABLE = "C";
    /**
     * 已刷卡
     */
    public static final String STATUS_PAID = "P";
    /**
     * 退款
     */
    public static final String STATUS_REFUNDED = "R";
    /**
     * 其他裝置支付
     */
    public static final String STATUS_OTHER_PAIED = "O";
    /**
     * 過期不能使用
     */
    public static final String STATUS_EXPIRED = "E";
    /**
     * 發生錯誤不明
     */
    public static final String STATUS_UNKNOWN = "U";
    /**
     * 送出時失敗
     */
    public static final String STATUS_FAILURE = "F";

}
