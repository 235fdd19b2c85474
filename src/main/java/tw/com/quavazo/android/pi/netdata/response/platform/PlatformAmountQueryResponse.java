/*
 * Envelope holding an AmountQueryInfo payload under BaseResponse's status checks.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

public class PlatformAmountQueryResponse extends BaseResponse {

    public AmountQueryInfo response;
}
