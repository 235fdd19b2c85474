/*
 * Parking fee query by vehicle type, government source and vehicle number.
 */
package tw.com.quavazo.android.pi.netdata.request;

public class ParkingFeeQueryRequest extends BaseRequest {

	private String vehicle_type;
	private String gov_source;
	private String vehicle_no;
}
