/*
 * Plain holder for one telecom bill's fields, all kept as strings, each reached through its own
 * getter and setter. Nothing is parsed or checked, so any value given to a setter is returned
 * unchanged.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;

/**
 * One telecom bill found by a telecom bill query, passed between the bill screens in intents. It
 * is not stored.
 */
public class KgiTelecomBillRow implements Serializable {

    /**
     * Every field starts null, since the constructor sets nothing, and stays null until its setter
     * is called.
     */
    private String operator;
    private String operator_name;
    private String telecom_no;
    private String idno;
    private String bill_no;
    private String bill_date;
    /**
     * The amount is text, so a caller must parse it before doing arithmetic, for example to sum
     * several bills.
     */
    private String txn_amount;
    /**
     * The deadline and the bill date are plain strings in whatever form they were set, with no
     * date parsing here.
     */
    private String payment_deadline;

    public KgiTelecomBillRow() {
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getTelecom_no() {
        return telecom_no;
    }

    public void setTelecom_no(String telecom_no) {
        this.telecom_no = telecom_no;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getBill_no() {
        return bill_no;
    }

    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }

    public String getTxn_amount() {
        return txn_amount;
    }

    public void setTxn_amount(String txn_amount) {
        this.txn_amount = txn_amount;
    }

    public String getPayment_deadline() {
        return payment_deadline;
    }

    public void setPayment_deadline(String payment_deadline) {
        this.payment_deadline = payment_deadline;
    }
}
