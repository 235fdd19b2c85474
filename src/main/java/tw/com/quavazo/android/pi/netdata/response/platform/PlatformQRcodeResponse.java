package tw.com.quavazo.android.pi.netdata.response.platform;

import com.google.gson.JsonObject;

import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

/**
 * PlatForm通用QRCode 回應資訊
 */
public class PlatformQRcodeResponse extends BaseResponse {

    public PlatformQueryInfo response;

    /** A smartpay code's order: the shop's name, the cart and role, and where to return after paying. */
    private String store_name;
    public String return_url;
    public OrderData data;

    public final String getStoreName() {
        return store_name;
    }

    /** The order of a smartpay code: its cart as the server sends it, and the payer's role. */
    public static final class OrderData {
        public JsonObject cart;
        public String role;
    }
}
