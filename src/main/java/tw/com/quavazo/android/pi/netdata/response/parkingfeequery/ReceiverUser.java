/*
 * Serializable id and name of the party receiving a parking payment.
 */
package tw.com.quavazo.android.pi.netdata.response.parkingfeequery;

import java.io.Serializable;

/**
 * 停車繳費收款方
 **/
public class ReceiverUser implements Serializable {

    private String id;

    private String name;
}
