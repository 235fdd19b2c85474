/*
 * Ad data: a carousel interval in seconds and a list of SingleAdData; the nested AdResponse wraps
 * it with BaseResponse's status fields.
 */
package tw.com.quavazo.android.pi.netdata.response;

import java.util.ArrayList;

/**
 * 廣告資料
 *
 */
public class AdInfo extends BaseInfo{

    /**
     * 輪播時間
     */
    private int ad_carousel_sec;

    /**
     * 廣告資訊列表
     */
    private ArrayList<SingleAdData> ad_list;

    public static class AdResponse extends BaseResponse {
        AdInfo response;
    }
}
