/*
 * Payload base; isSuccess is true only when result equals "success", and result must be non-null
 * when it is called.
 */
package tw.com.quavazo.android.pi.netdata.response;

public class BaseInfo {
    protected String result;

    public final boolean isSuccess() {
        return result.equals("success");
    }
}
