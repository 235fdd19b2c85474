/*
 * A Serializable holder for bank payment details such as a bank code and name, a fee, a bill id,
 * amounts, a last code and a transaction message. Every field is a String that starts as "", and
 * the class has only plain getters and setters, with no parsing or checks.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;

public class TransactionKgiRow implements Serializable{
    /**
     * Every field starts as "", so a getter returns null only after its setter has been given
     * null.
     */
    private String  bank_Code="";
    private String  bank_Name="";
    private String  bank_Fee ="";
    private String  bill_Id="";
    /**
     * The amounts and the fee are kept as text and nothing here does arithmetic on them, so any
     * combined value must be computed and set by the caller.
     */
    private String  amount="";
    private String  amount_bankFee ="";

    private String  bank_lastcode="";
    private String  tranMsg="";

    public String getBank_Code() {
        return bank_Code;
    }

    public void setBank_Code(String bank_Code) {
        this.bank_Code = bank_Code;
    }

    public String getBank_Name() { return bank_Name;  }

    public void setBank_Name(String bank_Name) {
        this.bank_Name = bank_Name;
    }

    public String getBank_Fee() {
        return bank_Fee;
    }

    public void setBank_Fee(String bank_Fee) {
        this.bank_Fee = bank_Fee;
    }

    public String getBill_Id() {
        return bill_Id;
    }

    public void setBill_Id(String bill_Id) {
        this.bill_Id = bill_Id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount_bankFee() {
        return amount_bankFee;
    }

    public void setAmount_bankFee(String amount_bankFee) {
        this.amount_bankFee = amount_bankFee;
    }

    public String getBank_lastcode() {
        return bank_lastcode;
    }

    public void setBank_lastcode(String bank_lastcode) {
        this.bank_lastcode = bank_lastcode;
    }

    public String getTranMsg() { return tranMsg; }

    public void setTranMsg(String tranMsg) { this.tranMsg = tranMsg; }
}
