/*
 * Turns a vehicle's parking-fee binding record into the status message shown to the user.
 * getString branches first on the record's type ("api" or "ftp"), then on its status code. For
 * "api" records it also branches on whether the source is Taichung. Most branches format a string
 * resource with the source's Chinese name as the argument. Any combination without a branch, such
 * as STATUS_NEVER_BIND, yields the empty string.
 */
package tw.com.quavazo.android.pi.rows;

import android.content.Context;

import tw.com.quavazo.android.pi.R;

public class ParkingFeeBindingStatus {
    /**
     * Compared with case-sensitive equals, so the source must match this lowercase spelling
     * exactly.
     */
    public static final String GOV_TAICHUNG = "taichung";
    public static final String STATUS_NEVER_BIND = "NA";
    public static final String STATUS_BINDING = "AL";
    public static final String STATUS_BIND_FAILED = "LF";
    public static final String STATUS_UNBINDING = "AU";
    public static final String STATUS_UNBIND_FAILED = "UF";
    public static final String STATUS_BIND_COMPLETED = "LS";
    public static final String STATUS_UNBIND_COMPLETED = "US";

    public static String getString(VehicleBindingStatusRow row,Context context) {
        String result="";
        // Only the type check ignores case, so "API" also lands here; the status and source checks
        // below are case-sensitive.
        if ("api".equalsIgnoreCase(row.getType())) {
            if (row.getStatus().equals(STATUS_BINDING)) {
                if(!row.getGovSource().equals(GOV_TAICHUNG)) {
                    result = context.getString(R.string.parking_fee_status_binding, row.getGovSourceChineseName());
                }else{
                    result = context.getString(R.string.parking_fee_status_binding_taichung, row.getGovSourceChineseName());
                }
            } else if (row.getStatus().equals(STATUS_BIND_FAILED)) {
                if(!row.getGovSource().equals(GOV_TAICHUNG)) {
                    result = context.getString(R.string.parking_fee_status_bind_failed, row.getGovSourceChineseName());
                }else{
                    result = context.getString(R.string.parking_fee_status_bind_failed_taichung, row.getGovSourceChineseName());
                }
            } else if (row.getStatus().equals(STATUS_UNBINDING)) {
                if(!row.getGovSource().equals(GOV_TAICHUNG)) {
                    result = context.getString(R.string.parking_fee_status_unbinding, row.getGovSourceChineseName());
                }else{
                    // Taichung unbinding uses a fixed literal instead of a resource, so the source
                    // name is not inserted.
                    result = "繳費通知功能關閉申請已送出，設定作業需5~10分鐘，將以 App 通知您設定結果";
                }
            } else if (row.getStatus().equals(STATUS_UNBIND_FAILED)) {
                if(!row.getGovSource().equals(GOV_TAICHUNG)) {
                    result = context.getString(R.string.parking_fee_status_unbind_failed, row.getGovSourceChineseName());
                }else{
                    result = context.getString(R.string.parking_fee_status_unbind_failed_taichung, row.getGovSourceChineseName());
                }
            }else if (row.getStatus().equals(STATUS_BIND_COMPLETED)) {
                // Completed states get text only for Taichung; for any other source the result
                // stays empty.
                if(row.getGovSource().equals(GOV_TAICHUNG)) {
                    // Reuses the Taichung binding resource, so a completed Taichung bind reads the
                    // same as one in progress.
                    result = context.getString(R.string.parking_fee_status_binding_taichung, row.getGovSourceChineseName());
                }
            }else if (row.getStatus().equals(STATUS_UNBIND_COMPLETED)) {
                if(row.getGovSource().equals(GOV_TAICHUNG)) {
                    // Same literal as Taichung unbinding in progress.
                    result = "繳費通知功能關閉申請已送出，設定作業需5~10分鐘，將以 App 通知您設定結果";
                }
            }
        } else if ("ftp".equalsIgnoreCase(row.getType())) {
            // File-based sources use the _bill resources for the four in-progress and failed
            // states, with no Taichung split; completed states give no text.
            if (row.getStatus().equals(STATUS_BINDING)) {
                result = context.getString(R.string.parking_fee_status_binding_bill, row.getGovSourceChineseName());
            } else if (row.getStatus().equals(STATUS_BIND_FAILED)) {
                result = context.getString(R.string.parking_fee_status_bind_failed_bill, row.getGovSourceChineseName());
            } else if (row.getStatus().equals(STATUS_UNBINDING)) {
                result = context.getString(R.string.parking_fee_status_unbinding_bill, row.getGovSourceChineseName());
            } else if (row.getStatus().equals(STATUS_UNBIND_FAILED)) {
                result = context.getString(R.string.parking_fee_status_unbind_failed_bill, row.getGovSourceChineseName());
            }
        }
        return result;
    }
}
