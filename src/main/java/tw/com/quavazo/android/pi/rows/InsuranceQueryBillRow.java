/*
 * Plain holder for one insurance bill query result: vehicle details, a bill token, the amount, and
 * the owner's phone and mail. Every field is a string set through the setters, and the class does
 * no JSON parsing of its own.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;

public class InsuranceQueryBillRow extends Row implements Serializable {

    public String vehicleType;
    public String vehicleNum;
    public String vehicleUserId;
    public String billToken;
    /**
     * The amount is kept as text; nothing in this class converts or checks it.
     */
    public String billAmount;
    public String vehicleUserPhone;
    public String vehicleUserMail;

    /**
     * Both Row accessors return null, so the row's identifying data lives only in the fields
     * above, such as billToken.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getVehicleUserId() {
        return vehicleUserId;
    }

    public void setVehicleUserId(String vehicleUserId) {
        this.vehicleUserId = vehicleUserId;
    }

    public String getBillToken() {
        return billToken;
    }

    public void setBillToken(String billToken) {
        this.billToken = billToken;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getVehicleUserPhone() {
        return vehicleUserPhone;
    }

    public void setVehicleUserPhone(String vehicleUserPhone) {
        this.vehicleUserPhone = vehicleUserPhone;
    }

    public String getVehicleUserMail() {
        return vehicleUserMail;
    }

    public void setVehicleUserMail(String vehicleUserMail) {
        this.vehicleUserMail = vehicleUserMail;
    }
}
