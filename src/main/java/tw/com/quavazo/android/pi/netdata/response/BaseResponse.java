/*
 * Response envelope with two status fields plus an error code, type and message; the checks read
 * status first and fall back to result or err_code when status is empty.
 */
package tw.com.quavazo.android.pi.netdata.response;

import android.text.TextUtils;

/**
 * API回應 基本資料
 *
 */
public class BaseResponse {

    protected String result; // 增值流水中心

    protected String status; // 其他服務

    protected String err_code;

    protected String err_type;

    protected String err_message;


    /**
     * 取得錯誤代碼
     */
    public final String getErrCode() {
        return err_code;
    }

    public final String getErrType() {
        return err_type;
    }

    public final String getErrMessage() {
        return err_message;
    }

    public final boolean isSuccess() {
        // TextUtils.isEmpty treats null and "" alike, so a missing status falls through to result,
        // which must then be non-null; e.g. status null with result "success" gives true.
        if (!TextUtils.isEmpty(status)) {
            return status.equals("success");
        } else {
            return result.equals("success");
        }
    }

    public final boolean isError() {
        String errorStatus = "error";

        // With no status, any non-empty err_code counts as an error; with a status, only "error"
        // does, so status "fail" is neither success nor error.
        if (TextUtils.isEmpty(status)) {
            return !TextUtils.isEmpty(err_code);
        } else {
            return status.equals(errorStatus);
        }
    }

    public final boolean isInvalidClientException() {
        // A missing or empty err_type gives false without a comparison.
        if (TextUtils.isEmpty(err_type)) {
            return false;
        } else {
            return err_type.equals("InvalidClientException");
        }

    }
}
