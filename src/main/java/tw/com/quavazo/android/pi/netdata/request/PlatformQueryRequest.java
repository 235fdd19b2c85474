package tw.com.quavazo.android.pi.netdata.request;

/**
 * PlatForm通用QRCode 查詢請求
 */
public class PlatformQueryRequest extends BaseRequest {

    private int gic_id;
    private int type;
    private String parameter1 = "";
    public String parameter2 = "";
    public String parameter3 = "";
    public String custom_id = "";

    /**
     * 新格式請求
     *
     * @param gic_id
     * @param type   QRCODE類型
     */
    public PlatformQueryRequest(int gic_id, int type) {
        super();
        this.gic_id = gic_id;
        this.type = type;
    }

    /**
     * 舊格式請求
     *
     * @param gic_id
     * @param parameter1 查詢參數
     */
    public PlatformQueryRequest(int gic_id, String parameter1) {
        // This form always sends type 1 with the given parameter1.
        this(gic_id, 1);
        this.parameter1 = parameter1;
    }
}
