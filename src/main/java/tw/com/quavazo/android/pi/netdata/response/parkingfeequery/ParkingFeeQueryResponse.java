/*
 * Envelope pairing BaseResponse's status checks with a ParkingFeeQueryInfo payload.
 */
package tw.com.quavazo.android.pi.netdata.response.parkingfeequery;

import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

/**
 * 停車繳費查詢
 **/
public class ParkingFeeQueryResponse extends BaseResponse {

    private ParkingFeeQueryInfo response;
}
