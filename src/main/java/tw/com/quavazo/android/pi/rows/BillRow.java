/*
 * Stores a bill reached through a payment QR code in an ORMLite table. The JSON constructor takes
 * the QR code id as primary key and the OTP from its caller, and copies the bill id, product
 * detail, completeness flag and money from the JSON. Barcode fields, the pay-expiry date and
 * timestamps are not read there; they keep their defaults until the setters fill them. String
 * fields start as empty strings and the amount as 0, so a row built by the constructor has no null
 * strings unless a setter passes one.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "bills")
public class BillRow extends Row {

    /**
     * The primary key is the QR code id, so two bills built from the same QR code id share one
     * key.
     */
    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id = "";

    @DatabaseField(columnName = "bill_id", dataType = DataType.STRING)
    public String billId = "";

    @DatabaseField(columnName = "qrcode_otp", dataType = DataType.STRING)
    public String qrcodeOtp = "";

    @DatabaseField(columnName = "bill_barcode_type", dataType = DataType.STRING)
    public String barcodeType = "";

    @DatabaseField(columnName = "bill_barcode_data", dataType = DataType.STRING)
    public String barcodeData = "";

    @DatabaseField(columnName = "bill_barcode_status", dataType = DataType.STRING)
    public String barcodeStatus = "";

    @DatabaseField(columnName = "products", dataType = DataType.STRING)
    public String products = "";

    @DatabaseField(columnName = "order_notice_message", dataType = DataType.STRING)
    public String orderNoticeMessage = "";

    @DatabaseField(columnName = "is_completed_product", dataType = DataType.STRING)
    public String isCompletedProduct = "";

    @DatabaseField(columnName = "amount", dataType = DataType.INTEGER)
    public int amount = 0;

    @DatabaseField(columnName = "pay_expire_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date payExpireAt = new Date();

    /**
     * created_at and updated_at carry an index so queries ordered or filtered by time can use it;
     * pay_expire_at has none.
     */
    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();

    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();

    public BillRow() {
    }


    public BillRow(String qrcodeId, String qrcodeOtp, JSONObject jsonObject) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.id = qrcodeId;
        // Each getString throws JSONException when its key is missing, so all three keys read here
        // are required.
        this.billId = jsonObject.getString("enterprise_bill_id");
        this.qrcodeOtp = qrcodeOtp;
        this.products = jsonObject.getString("product_detail");
        // Starts empty; only setOrderNoticeMessage gives it content.
        this.orderNoticeMessage = "";
        // Kept as the raw string value, not turned into a boolean.
        this.isCompletedProduct = jsonObject.getString("is_product_detail_complete");
        // getInt also accepts a numeric string, so "350" and 350 both give 350; a non-numeric
        // value throws JSONException.
        this.amount = jsonObject.getInt("money");

    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        // Returns an empty string, not null.
        return "";
    }


    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }


    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getIsCompletedProduct() {
        return isCompletedProduct;
    }

    public void setIsCompletedProduct(String isCompletedProduct) {
        this.isCompletedProduct = isCompletedProduct;
    }


    public String getOrderNoticeMessage() {
        return orderNoticeMessage;
    }


    public void setOrderNoticeMessage(String orderNoticeMessage) {
        this.orderNoticeMessage = orderNoticeMessage;
    }


    public Date getPayExpireAt() {
        return payExpireAt;
    }


    public void setPayExpireAt(Date payExpireAt) {
        this.payExpireAt = payExpireAt;
    }


    public String getProducts() {
        return products;
    }


    public void setProducts(String products) {
        this.products = products;
    }


    public String getQrcodeOtp() {
        return qrcodeOtp;
    }


    public void setQrcodeOtp(String qrcodeOtp) {
        this.qrcodeOtp = qrcodeOtp;
    }




    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }


    public String getBarcodeData() {
        return barcodeData;
    }


    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }


    public String getBarcodeStatus() {
        return barcodeStatus;
    }


    public void setBarcodeStatus(String barcodeStatus) {
        this.barcodeStatus = barcodeStatus;
    }


    public String getBarcodeType() {
        return barcodeType;
    }


    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }


    public String getBillId() {
        return billId;
    }


    public void setBillId(String billId) {
        this.billId = billId;
    }

}
