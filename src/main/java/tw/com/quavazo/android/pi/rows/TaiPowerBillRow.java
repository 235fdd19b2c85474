/*
 * Holds one electricity bill as plain string fields that all start as "". It is not an ORMLite
 * table; it is a Row whose id is not set on its own but copied from bill_date. getTitle always
 * returns null.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;

public class TaiPowerBillRow extends Row implements Serializable {

    private String id = "";
    private String electric_no = "";
    private String bill_date = "";
    private String pay_date = "";
    private String fee_type = "";
    private String pay_amount = "";
    private String qr_code = "";
    private String utility_count = "";

    /**
     * Returns "" until setBill_date is called, since no other method writes id.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public String getElectric_no() {
        return electric_no;
    }

    public void setElectric_no(String electric_no) {
        this.electric_no = electric_no;
    }

    public String getBill_date() {
        return bill_date;
    }

    /**
     * The bill date doubles as the id, so two bills with the same bill_date report the same id
     * through getId.
     */
    public void setBill_date(String bill_date) {
        this.id = bill_date;
        this.bill_date = bill_date;
    }

    public String getPay_date() {
        return pay_date;
    }

    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public String getFee_type() {
        return fee_type;
    }

    public void setFee_type(String fee_type) {
        this.fee_type = fee_type;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getUtility_count() {
        return utility_count;
    }

    public void setUtility_count(String utility_count) {
        this.utility_count = utility_count;
    }
}
