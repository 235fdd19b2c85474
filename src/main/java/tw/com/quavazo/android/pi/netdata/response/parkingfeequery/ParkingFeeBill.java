/*
 * One parking fee bill, Serializable: ids, vehicle number, type and source, the amount, the
 * parking and deadline times, a bill type and a special price.
 */
package tw.com.quavazo.android.pi.netdata.response.parkingfeequery;

import java.io.Serializable;
import java.util.Date;

/**
 * 停車繳費帳單資訊
 **/
public class ParkingFeeBill implements Serializable {

    private String id;

    private String user_id;

    /**
     * Times here are java.util.Date objects, unlike the string expiry in PlatformBill.
     */
    private Date created_at;

    private Date updated_at;

    /**
     * 帳單號 依據每筆收單方所發行的規則而取得
     */
    private String bill_no;

    /**
     * 交易編號
     */
    private String transaction_id;

    /**
     * 車牌號碼
     */
    private String vehicle_no;

    private String vehicle_type;

    private String gov_source;

    /**
     * 繳費金額
     */
    private int money;

    /**
     * 停車時間
     */
    private Date parked_at;

    /**
     * 繳費期限的時間
     */
    private Date expired_at;

    /**
     * 活動color code
     */
    private String bill_type;

    private int special_price;

}
