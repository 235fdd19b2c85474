/*
 * Chooses the next screen after a successful mobile change. The cancel button, labelled "否", opens
 * SmsVerifyActivity, and the confirm button, labelled "是", opens QrcodeOtpActivity2. Both paths
 * reach the activity through the response listener and pass on its third-way info. They also send
 * the QR code type and OTP only when both are set, and the URL-binding flag only when it is true.
 * Each path then finishes the activity with a right-in, left-out slide, so the change-mobile
 * screen does not stay on the back stack.
 */
package app.payment;

import android.content.Intent;

final class ResultDialogCallback implements BaseDialogCallback {
    private ChangeMobileResponseListener responseListener;

    ResultDialogCallback(ChangeMobileResponseListener a) {
        responseListener = a;
    }

    @Override
    public final void onCancel2() {
        Intent intent = new Intent(responseListener.activity, SmsVerifyActivity.class);
        intent.putExtra("third_way_info", responseListener.activity.thirdWayInfo);
        if(responseListener.activity.qrcodeType != null && responseListener.activity.qrcodeOtp != null) {
            intent.putExtra("qrcode_type", responseListener.activity.qrcodeType);
            intent.putExtra("qrcode_otp", responseListener.activity.qrcodeOtp);
        }
        if (responseListener.activity.isUrlBinding) {
            intent.putExtra("is_url_binding", true);
        }
        responseListener.activity.startActivity(intent);
        responseListener.activity.finish();
        responseListener.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent(responseListener.activity, QrcodeOtpActivity2.class);
        intent.putExtra("third_way_info", responseListener.activity.thirdWayInfo);
        if(responseListener.activity.qrcodeType != null && responseListener.activity.qrcodeOtp != null) {
            intent.putExtra("qrcode_type", responseListener.activity.qrcodeType);
            intent.putExtra("qrcode_otp", responseListener.activity.qrcodeOtp);
        }
        if (responseListener.activity.isUrlBinding) {
            intent.putExtra("is_url_binding", true);
        }
        responseListener.activity.startActivity(intent);
        responseListener.activity.finish();
        responseListener.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
