/*
 * Envelope holding a PlatformQueryInfo payload under BaseResponse's status checks.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

/**
 * PlatForm查詢回應
 */
public class PlatformQueryResponse extends BaseResponse {

    public PlatformQueryInfo response;
}
