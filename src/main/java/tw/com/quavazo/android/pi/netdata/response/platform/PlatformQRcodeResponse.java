package tw.com.quavazo.android.pi.netdata.response.platform;

import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

/**
 * PlatForm通用QRCode 回應資訊
 */
public class PlatformQRcodeResponse extends BaseResponse {

    public PlatformQueryInfo response;

}
