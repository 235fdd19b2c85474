/*
 * Builds a store from a server JSON object, where addFind picks between two key layouts, and
 * derives a receive mode and a distance from the device location saved in AppUtil's encrypted
 * preferences. Yes/no flags are kept as strings, and the boolean getters treat only "Y" as true.
 * Instances sort nearest first through compareTo, which reads the distance the constructor sets. A
 * store made with the no-argument constructor keeps distance 0 until setDistance is called.
 */
package tw.com.quavazo.android.pi.rows;

import android.location.Location;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.payment.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreRow extends Row implements Serializable, Comparable<StoreRow> {
    /**
     * Values for storeReceiveMode, which stays "" when the store neither packs nor delivers with a
     * delivery schedule.
     */
    public static final String TYPE_DELIVERY = "D";         //外送
    public static final String TYPE_PACKED = "P";           //自取
    public static final String TYPE_BOTH = "B";             //兩者

    private static final int earthRadius = 6371; //地球半徑(千米);
    /**
     * Meters from the saved device location, as Location.distanceTo returns; it is the only value
     * compareTo reads.
     */
    private float distance;
    /**
     * Every field starts as "", so optional keys that are absent leave empty strings rather than
     * null. getLatitude and getLongitude read "" as 0.
     */
    public String storeName = "", logo = "", cover = "", latitude = "", longitude = "",
            isPacked = "", isDelivery = "", deliveryDistance = "", showImages = "", phoneNumber = "",
            address = "", zipCode = "", city = "", area = "", addressDetail = "", openingTimeDesc = "",
            isFavorite = "", isUserOrder = "", isOpen = "", storeReceiveMode = "";
    public String id;
    public String userId;
    /**
     * The constructor leaves both lists empty.
     */
    public List<JSONObject> packedTimes = new ArrayList<JSONObject>();
    public List<JSONObject> deliveryTimes = new ArrayList<JSONObject>();

    /**
     * createdAt and updatedAt keep the construction time unless the JSON carries them; purchasedAt
     * stays null without purchased_at.
     */
    Date createdAt = new Date();
    Date updatedAt = new Date();
    Date purchasedAt = null;


    private String strStoreMediaUrl = "";
    private String strProductMediaUrl = "";


    public StoreRow() {
        super();
    }

    /**
     * With addFind true, id and name are read; otherwise store_id and store_name. lng, lat,
     * mobile_phone, is_delivery, is_packed, logo, show_images and cover are required, so any
     * missing one throws JSONException. A date not matching yyyy-MM-dd HH:mm:ss throws
     * ParseException.
     */
    public StoreRow(JSONObject json, boolean addFind) throws ParseException, JSONException {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (addFind) {
            setId(json.getString("id"));
        } else {
            setId(json.getString("store_id"));
        }

        if (json.has("user_id")) {
            setUserId(json.getString("user_id"));
        }

        setLongitude(json.getString("lng"));
        setLatitude(json.getString("lat"));

        setPhoneNumber(json.getString("mobile_phone"));

        if (json.has("address")) {
            setAddress(json.getString("address"));
        }

        if (json.has("zip_code")) {
            setZipCode(json.getString("zip_code"));
        }

        if (json.has("area")) {
            setArea(json.getString("area"));
        }

        if (json.has("city")) {
            setCity(json.getString("city"));
        }

        if (json.has("delivery_distance")) {
            setDeliveryDistance(json.getString("delivery_distance"));
        }

        setIsDelivery(json.getString("is_delivery"));
        setIsPacked(json.getString("is_packed"));

        if (json.has("is_user_order")) {
            setIsUserOrder(json.getString("is_user_order"));
        }

        if (json.has("is_favorite")) {
            setIsFavorite(json.getString("is_favorite"));
        }

        if (json.has("is_open")) {
            setIsOpen(json.getString("is_open"));
        }

        setLogo(json.getString("logo"));

        if (json.has("address_detail")) {
            setAddressDetail(json.getString("address_detail"));
        }

        // opening_time_description wins; message is used only when it is absent.
        if (json.has("opening_time_description")) {
            setOpeningTimeDesc(json.getString("opening_time_description"));
        } else if (json.has("message")) {
            setOpeningTimeDesc(json.getString("message"));
        }

        if (addFind) {
            setStoreName(json.getString("name"));
        } else {
            setStoreName(json.getString("store_name"));
        }


        setShowImages(json.getString("show_images"));
        setCover(json.getString("cover"));

        if (json.has("created_at")) {
            setCreatedAt(sdf.parse(json.getString("created_at")));
        }

        if (json.has("updated_at")) {
            setUpdatedAt(sdf.parse(json.getString("updated_at")));
        }

        if (json.has("purchased_at")) {
            purchasedAt = new Date();
            setPurchasedAt(sdf.parse(json.getString("purchased_at")));
        }

        if (json.has("store_media_url")) {
            strStoreMediaUrl = json.getString("store_media_url");
        }
        if (json.has("product_media_url")) {
            strProductMediaUrl = json.getString("product_media_url");
        }

        boolean deliveryTime = false;
        // With addFind true, deliveryTime stays false, so such stores never get TYPE_DELIVERY or
        // TYPE_BOTH.
        if (!addFind) {
            deliveryTime = json.has("delivery_time") && json.getJSONArray("delivery_time").length() > 0;
        }
        // Reads the field just set from is_packed, so this must stay after setIsPacked and
        // setIsDelivery.
        boolean packedTimeFlag = "Y".equals(isPacked);
        boolean deliveryTimeFlag = isDelivery() && deliveryTime;

        // For example, is_packed "Y", is_delivery "Y" and a non-empty delivery_time give "B"; "Y"
        // with "N" gives "P"; "N" and "Y" with times gives "D"; otherwise the mode stays "".
        if (packedTimeFlag) {
            storeReceiveMode = deliveryTimeFlag ? TYPE_BOTH : TYPE_PACKED;
        } else if (deliveryTimeFlag) {
            storeReceiveMode = TYPE_DELIVERY;
        }

        //計算距離
        AppUtil appUtil = AppUtil.getInstance();
        // With no saved location the defaults give 0.0, 0.0, so distance is then measured from
        // that point. Text that is not numeric makes Double.valueOf throw NumberFormatException.
        AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs((byte) 0);
        String latitude = encryptor.getString("LAT", "0.0");
        String longitude = encryptor.getString("LNG", "0.0");

        if (latitude != null && longitude != null) {
            setDistance(Double.valueOf(latitude).doubleValue(), Double.valueOf(longitude).doubleValue());
        }
    }

    /**
     * Returns null for stores made with the no-argument constructor until setId is called.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public void setUserId(String s) {
        this.userId = s;
    }

    public String getUserId() {
        return userId;
    }


    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getOpeningTimeDesc() {
        return openingTimeDesc;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setOpeningTimeDesc(String openingTimeDesc) {
        this.openingTimeDesc = openingTimeDesc;
    }

    /**
     * An empty latitude yields 0; non-numeric text throws NumberFormatException.
     */
    public Double getLatitude() {
        return latitude.isEmpty() ? 0D : Double.valueOf(latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude.isEmpty() ? 0D : Double.valueOf(longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setIsDelivery(String isDelivery) {
        this.isDelivery = isDelivery;
    }

    public boolean isDelivery() {
        return "Y".equals(isDelivery);
    }

    public void setIsPacked(String isPacked) {
        this.isPacked = isPacked;
    }

    public boolean isPacked() {
        return "Y".equals(isPacked);
    }

    public void setIsUserOrder(String isUserOrder) {
        this.isUserOrder = isUserOrder;
    }

    public void setShowImages(String showImages) {
        this.showImages = showImages;
    }

    /**
     * True only for the exact string "Y"; the default "" reads as false.
     */
    public boolean showImages() {
        return "Y".equals(showImages);
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setDeliveryDistance(String deliveryDistance) {
        this.deliveryDistance = deliveryDistance;
    }

    public boolean isFavorite() {
        return "Y".equals(isFavorite);
    }

    public boolean isOpen() {
        return "Y".equals(isOpen);
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setPurchasedAt(Date purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    public Date getPurchasedAt() {
        return purchasedAt;
    }

    public String getUrlStoreMedia() {
        return strStoreMediaUrl;
    }

    public String getUrlProductMedia() {
        return strProductMediaUrl;
    }

    /**
     * Compares the meters between the given point and the store with deliveryDistance parsed as a
     * float, so delivery_distance is read in meters. For example, a point 1200 m away with
     * delivery_distance "1000" gives true. When delivery_distance was absent, the field is "" and
     * Float.valueOf throws NumberFormatException.
     */
    public boolean isOverDeliveryRange(float latitude, float longitude) {
        Location loc1 = new Location("GMap");
        loc1.setLatitude(getLatitude());
        loc1.setLongitude(getLongitude());

        Location loc2 = new Location("Now");
        loc2.setLatitude(latitude);
        loc2.setLongitude(longitude);

        float distance = loc2.distanceTo(loc1);
        return distance > Float.valueOf(this.deliveryDistance);
    }

    /**
     * The arguments are the other point's coordinates, not a distance. The result replaces the
     * stored distance, which changes the sort order given by compareTo.
     */
    public void setDistance(double latitude, double longitude) {
        Location loc1 = new Location("GMap");
        loc1.setLatitude(getLatitude());
        loc1.setLongitude(getLongitude());
        Location loc2 = new Location("Now");
        loc2.setLatitude(latitude);
        loc2.setLongitude(longitude);

        distance = loc1.distanceTo(loc2);
    }

    /**
     * Holds "B", "P" or "D" as set by the JSON constructor, or "" otherwise.
     */
    public String getStoreReceiveMode() {
        return this.storeReceiveMode;
    }

    /**
     * The float distances are compared directly, so only equal distances compare as equal. For
     * example, 1500.7 against 1500.2 gives a positive result, and 1200 against 300 gives a
     * positive result, placing the first store later.
     */
    @Override
    public int compareTo(StoreRow c) {
        return Float.compare(this.distance, c.distance);
    }
}
