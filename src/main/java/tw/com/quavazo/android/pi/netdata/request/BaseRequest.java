/*
 * Base for request bodies; each instance gets its ver from AccountCipher.randomString(6) when it
 * is built.
 */
package tw.com.quavazo.android.pi.netdata.request;

import app.payment.AccountCipher;

public class BaseRequest {
    private String ver;

    public BaseRequest() {
        ver = AccountCipher.randomString(6);
    }
}
