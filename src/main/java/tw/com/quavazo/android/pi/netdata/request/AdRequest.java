/*
 * Request holding only a fixed ver of "ad"; it does not extend BaseRequest.
 */
package tw.com.quavazo.android.pi.netdata.request;

public class AdRequest {

    private String ver = "ad";


}
