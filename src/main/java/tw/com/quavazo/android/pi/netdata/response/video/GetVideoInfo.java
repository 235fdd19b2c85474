/*
 * Response info type extending BaseInfo with a private media URL field and no accessor here.
 */
package tw.com.quavazo.android.pi.netdata.response.video;

import tw.com.quavazo.android.pi.netdata.response.BaseInfo;

public class GetVideoInfo extends BaseInfo {

    private String media_url;

    public GetVideoInfo(){

    }

}
