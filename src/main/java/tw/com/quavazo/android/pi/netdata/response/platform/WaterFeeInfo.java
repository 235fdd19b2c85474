/*
 * Water fee result as two strings, a message and the money amount.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import java.io.Serializable;

/**
 * 水費資訊
 */
public class WaterFeeInfo implements Serializable{
    public String message;
    public String money;
}
