package tw.com.quavazo.android.pi.netdata.response.notification;

import tw.com.quavazo.android.pi.netdata.response.BaseInfo;

/**
 * 設定通知 全部已讀 的回應資料
 *
 */

public class AllReadedInfo extends BaseInfo {

    /**
     * 更新時間
     */
    public String timestamp;

    /**
     * 本次標記為已讀的訊息數量個數
     */
    int count;
}
