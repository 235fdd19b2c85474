/*
 * Water fee query payload: the utility number and its WaterFeeInfo.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import java.io.Serializable;

import tw.com.quavazo.android.pi.netdata.response.BaseInfo;

/**
 * 水費查詢回應資訊
 */
public class WaterFeeQueryInfo extends BaseInfo implements Serializable{

    private String utility_no;
    public WaterFeeInfo data;

    /**
     * result is not set here, so it is null for objects built this way.
     */
    public WaterFeeQueryInfo(String utility_no, WaterFeeInfo data) {
        this.utility_no = utility_no;
        this.data = data;
    }
}
