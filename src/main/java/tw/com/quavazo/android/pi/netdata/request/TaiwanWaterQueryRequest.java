/*
 * Water bill query holding one utility number plus the inherited ver.
 */
package tw.com.quavazo.android.pi.netdata.request;

/**
 * 台灣自來水查詢請求
 */
public class TaiwanWaterQueryRequest extends BaseRequest {

    private String utility_no;
}
