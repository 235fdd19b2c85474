/*
 * Amount query payload: a BaseInfo result plus one PlatformAmount in data.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import java.io.Serializable;

import tw.com.quavazo.android.pi.netdata.response.BaseInfo;

public class AmountQueryInfo extends BaseInfo implements Serializable {
    public PlatformAmount data;
}
