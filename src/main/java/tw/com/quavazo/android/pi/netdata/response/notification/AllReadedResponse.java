/*
 * Response envelope whose payload is an AllReadedInfo, checked through BaseResponse's status
 * methods.
 */
package tw.com.quavazo.android.pi.netdata.response.notification;

import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

/**
 * 設定通知 全部已讀 的回應資料
 *
 */

public class AllReadedResponse extends BaseResponse {

    public AllReadedInfo response;

}
