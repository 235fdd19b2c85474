/*
 * Holds a group of unpaid parking-fee bills together with the discount terms that apply to them,
 * built from a server JSON object. The JSON constructor first reads the four discount fields, each
 * of which must be present. It then reads the optional receiver user and bill list, with each bill
 * parsed by ParkingFeeBillRow from its own object. Serializing an instance also serializes the
 * bill list, which needs ParkingFeeBillRow to be serializable.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingFeeUnPayBillRow implements Serializable {
    public String isPiDiscount = "";
    public int discountLimit = 0;
    public int piDiscountCount = 0;
    public String isMultipleDiscount = "";
    public ArrayList<ParkingFeeBillRow> parkingFeeBills = new ArrayList<>();
    /**
     * Left null when the JSON has no receiver_user object.
     */
    public String receiverUserId;
    public String receiverUserName;

    public ParkingFeeUnPayBillRow(JSONObject jsonObject) throws ParseException, JSONException {
        // Read as a string and converted, so a non-numeric value throws NumberFormatException
        // rather than JSONException.
        this.setDiscountLimit(Integer.valueOf(jsonObject.getString("discount_limit")));
        this.setIsMultipleDiscount(jsonObject.getString("is_multiple_discount"));
        this.setIsPiDiscount(jsonObject.getString("is_pi_discount"));
        // Read with getInt, which also accepts a numeric string.
        this.setPiDiscountCount(jsonObject.getInt("pi_discount_count"));

        if (jsonObject.has("receiver_user")) {
            JSONObject receiverUserJson = jsonObject.getJSONObject("receiver_user");
            this.setReceiverUserId(receiverUserJson.getString("id"));
            this.setReceiverUserName(receiverUserJson.getString("name"));
        }

        if (jsonObject.has("parking_fee_bill_list")) {
            // Re-parsed from its string form, which works whether the field holds an array or a
            // string containing array JSON.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("parking_fee_bill_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject parkingFeeBillsJson = jsonArray.getJSONObject(i);
                ParkingFeeBillRow parkingFeeBillRow = new ParkingFeeBillRow(parkingFeeBillsJson);
                // Bills keep the server order; one element that is not an object or fails to parse
                // aborts the whole constructor.
                parkingFeeBills.add(parkingFeeBillRow);
            }
        }
    }

    /**
     * Leaves the discount fields at zero or empty, the receiver fields null and the bill list
     * empty.
     */
    public ParkingFeeUnPayBillRow() {
    }

    public void setDiscountLimit(int discountLimit) {
        this.discountLimit = discountLimit;
    }

    public void setPiDiscountCount(int piDiscountCount) {
        this.piDiscountCount = piDiscountCount;
    }

    public void setIsMultipleDiscount(String isMultipleDiscount) {
        this.isMultipleDiscount = isMultipleDiscount;
    }

    public void setIsPiDiscount(String isPiDiscount) {
        this.isPiDiscount = isPiDiscount;
    }

    /**
     * Stores the given list reference itself, so the caller's list and this row share it.
     */
    public void setParkingFeeBills(ArrayList<ParkingFeeBillRow> parkingFeeBills) {
        this.parkingFeeBills = parkingFeeBills;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }

    public int getDiscountLimit() {
        return discountLimit;
    }

    public int getPiDiscountCount() {
        return piDiscountCount;
    }

    /**
     * True only for the exact value "Y"; the empty default gives false.
     */
    public boolean IsPiDiscount() {
        return isPiDiscount.equals("Y");
    }

    public ArrayList<ParkingFeeBillRow> getParkingFeeBills() {
        return parkingFeeBills;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public String getReceiverUserName() {
        return receiverUserName;
    }
}
