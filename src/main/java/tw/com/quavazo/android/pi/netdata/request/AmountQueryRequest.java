/*
 * Request for the amounts of a list of bill numbers, with BaseRequest's ver.
 */
package tw.com.quavazo.android.pi.netdata.request;

import java.util.List;

/**
 * 增值中心金額查詢請求
 */
public class AmountQueryRequest extends BaseRequest {

    private List<String> bill_no;
}
