/*
 * Carries one selected bill's number, id, starting amount and amount to pay, and can be serialized
 * whole. The id is set only through setId.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;

public class QueryPaymentSelectedBill implements Serializable {
    public String billNo;
    public String id;
    public int initMoney;
    public int paymentMoney;

    /**
     * Leaves billNo null. The payment amount comes first and the initial amount second; since both
     * are int, swapping them compiles silently.
     */
    public QueryPaymentSelectedBill(int paymentMoney, int initMoney) {
        setPaymentMoney(paymentMoney);
        setInitMoney(initMoney);
    }

    public QueryPaymentSelectedBill(String billNo, int paymentMoney, int initMoney) {
        setBillNo(billNo);
        setPaymentMoney(paymentMoney);
        setInitMoney(initMoney);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setPaymentMoney(int paymentMoney) {
        this.paymentMoney = paymentMoney;
    }

    public void setInitMoney(int initMoney) {
        this.initMoney = initMoney;
    }

    public String getBillNo() {
        return this.billNo;
    }

    public int getPaymentMoney() {
        return this.paymentMoney;
    }

    public int getInitMoney() {
        return this.initMoney;
    }

    public String getId() {
        return this.id;
    }
}
