/*
 * One ad entry: ids, type and status, image and link URLs, its index, carousel seconds, timestamps
 * kept as strings and a URL status.
 */
package tw.com.quavazo.android.pi.netdata.response;

/**
 * 單一廣告資訊
 *
 */
public class SingleAdData {

    private String id;

    private String type;

    private String status;

    private String ad_image_file_id;

    private String img_url;

    private String ad_url;

    private int index;

    private int ad_carousel_sec;

    private String created_at;

    private String admin_id;

    private String updated_at;

    private String url_status;
}
