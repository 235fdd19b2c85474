/*
 * Response type extending BaseResponse that adds a public media URL string.
 */
package tw.com.quavazo.android.pi.netdata.response.video;

import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

public class GetVideoResponse extends BaseResponse {
    public String media_url;
}
