/*
 * Pairs a bill number with its amount and special price, and sorts bills by amount from highest to
 * lowest.
 */
package tw.com.quavazo.android.pi.rows;

public class QueryFeeBill implements Comparable<QueryFeeBill> {

    public int money = 0;
    public int specialPrice = 0;
    public String billNo;


    public QueryFeeBill(String billNo, int money, int specialPrice) {
        this.billNo = billNo;
        this.money = money;
        this.specialPrice = specialPrice;
    }


    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public int getMoney() {
        return this.money;
    }

    public int getSpecialPrice() {
        return this.specialPrice;
    }

    public String getBillNo() {
        return this.billNo;
    }

    /**
     * Subtracting this amount from the other puts larger amounts first. For 300 against 100, 100 -
     * 300 = -200, so 300 sorts ahead; equal amounts give 0.
     */
    @Override
    public int compareTo(QueryFeeBill compare) {
        return compare.getMoney() - this.getMoney();
    }
}
