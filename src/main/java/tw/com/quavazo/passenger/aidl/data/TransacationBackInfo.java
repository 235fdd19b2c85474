/*
 * The payment result sent back to the client through PassengerCallback: a success flag, an error
 * code and an order id. It is written to and read from a Parcel in a fixed field order.
 */
package tw.com.quavazo.passenger.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TransacationBackInfo implements Parcelable {

    public boolean success;

    public String errorCode;

    public String orderId;

    public TransacationBackInfo(boolean success, String errorCode, String orderId) {
        this.success = success;
        this.errorCode = errorCode;
        this.orderId = orderId;
    }

    /**
     * Must read the fields in the same order writeToParcel writes them; a mismatch would mix up
     * the error code and the order id.
     */
    protected TransacationBackInfo(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false.
        success = in.readByte() != 0;
        errorCode = in.readString();
        orderId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(errorCode);
        dest.writeString(orderId);
    }

    /**
     * Used by the Parcelable framework to rebuild instances on the receiving side of the binder
     * call.
     */
    public static final Creator<TransacationBackInfo> CREATOR = new Creator<TransacationBackInfo>() {
        @Override
        public TransacationBackInfo createFromParcel(Parcel in) {
            return new TransacationBackInfo(in);
        }

        @Override
        public TransacationBackInfo[] newArray(int size) {
            return new TransacationBackInfo[size];
        }
    };
}
