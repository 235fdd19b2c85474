/*
 * Parking fee query payload: a query id, an error code, a QR code OTP, a discount limit and string
 * discount flags, the store name, the receiving user and the list of bills.
 */
package tw.com.quavazo.android.pi.netdata.response.parkingfeequery;

import java.io.Serializable;
import java.util.ArrayList;

import tw.com.quavazo.android.pi.netdata.response.BaseInfo;

/**
 * 停車繳費查詢
 **/
public class ParkingFeeQueryInfo extends BaseInfo implements Serializable {

    private String id;

    private String err_code;

    private String qrcode_otp;

    private int discount_limit;

    private String is_pi_discount;

    private String is_multiple_discount;

    private String store_name;

    private ReceiverUser receiver_user;

    private ArrayList<ParkingFeeBill> parking_fee_bill_list;
}
