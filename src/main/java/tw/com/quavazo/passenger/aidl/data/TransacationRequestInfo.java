/*
 * The payment request a client app passes to sendRequest, holding a partner id, product
 * description, amount, return URL, transaction number, user id and extra info. Seven fields are
 * written and read in one fixed order, and both sides must keep to it.
 */
package tw.com.quavazo.passenger.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TransacationRequestInfo implements Parcelable {

    // 業者編號
    public String partner_id;
    public String productDesc;
    // 金額
    public int money;
    /**
     * The public constructor does not set this field, so it stays "" unless it is assigned
     * afterwards.
     */
    public String extraInfo = "";
    public String returnUrl;
    public String transactionNo;
    public String user_id;

    /**
     * Reads in the same order writeToParcel writes: partner_id, productDesc, money, returnUrl,
     * transactionNo, user_id, extraInfo.
     */
    protected TransacationRequestInfo(Parcel in) {
        partner_id = in.readString();
        productDesc = in.readString();
        money = in.readInt();
        returnUrl = in.readString();
        transactionNo = in.readString();
        user_id = in.readString();
        // The value read here replaces the "" default.
        extraInfo = in.readString();
    }

    public static final Creator<TransacationRequestInfo> CREATOR = new Creator<TransacationRequestInfo>() {
        @Override
        public TransacationRequestInfo createFromParcel(Parcel in) {
            return new TransacationRequestInfo(in);
        }

        @Override
        public TransacationRequestInfo[] newArray(int size) {
            return new TransacationRequestInfo[size];
        }
    };

    /**
     * The argument order differs from the field and parcel order, so callers must pass
     * transactionNo first and money last.
     */
    public TransacationRequestInfo(String transactionNo, String partner_id, String productDesc, String user_id, String returnUrl, int money) {
        this.transactionNo = transactionNo;
        this.returnUrl = returnUrl;
        this.money = money;
        this.partner_id = partner_id;
        this.productDesc = productDesc;
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the Parcel constructor too.
        dest.writeString(partner_id);
        dest.writeString(productDesc);
        dest.writeInt(money);
        dest.writeString(returnUrl);
        dest.writeString(transactionNo);
        dest.writeString(user_id);
        dest.writeString(extraInfo);
    }
}
