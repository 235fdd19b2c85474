/*
 * Payload of a platform QR code query: error fields, the receiver, the bills and the trial
 * amounts, with success read through BaseInfo's result.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import java.io.Serializable;
import java.util.ArrayList;

import tw.com.quavazo.android.pi.netdata.response.BaseInfo;

/**
 * PlatForm通用QRCode 回應資訊
 */
public class PlatformQueryInfo extends BaseInfo implements Serializable {

    private String id;
    /**
     * err_code is an int here, unlike the string codes in BaseResponse.
     */
    public int err_code;
    public String err_message;
    private String qrcode_otp;
    private String store_name;
    public ReceiverUser receiver_user;

    public ArrayList<PlatformBill> bills;


    public int trial_origin;
    public int trial_discount;
    public int trial_pay;
    public String active_title;
    public String description;
    private String feeNo;

    /**
     * Only the trial amounts, title, description and feeNo are set; the other fields keep null or
     * zero, and result stays null.
     */
    public PlatformQueryInfo(int trial_origin, int trial_discount, int trial_pay, String active_title, String description, String feeNo) {
        this.trial_origin = trial_origin;
        this.trial_discount = trial_discount;
        this.trial_pay = trial_pay;
        this.active_title = active_title;
        this.description = description;
        this.feeNo = feeNo;
    }
}
