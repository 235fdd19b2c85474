/*
 * Serializable id and name of a payee, both public and set together by the constructor.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import java.io.Serializable;

/**
 * 收款方
 */
public class ReceiverUser implements Serializable {

    public String id;

    public String name;

    public ReceiverUser(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
