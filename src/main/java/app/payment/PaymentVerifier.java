/*
 * Two unrelated halves share this class. Static helpers send screen views and events to the Google
 * Analytics tracker and then to Firebase Analytics, build a non-cancelable progress dialog, show a
 * centered custom toast, and show the mobile-verify dialog whose confirm opens
 * PaymentCodeMobileActivity. The instance side is a ResourceTranscoder that turns a ResourceData
 * into an AnimatedDrawable. It passes the bitmap through bitmapTranscoder, or returns the GIF
 * resource when there is no bitmap.
 */
package app.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public final class PaymentVerifier implements ResourceTranscoder<ResourceData, AnimatedDrawable> {
    private ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapTranscoder;

    /**
     * Sends the screen name for resId, with the profile id as user id. If the Google Analytics
     * step fails, the error is reported and the method returns, skipping Firebase. The Firebase
     * step casts context to Activity, so a non-Activity context throws inside the try and is only
     * reported.
     */
    public static void trackScreen(Context context, @StringRes int resId) {
        try {
            Tracker tracker = AppUtil.getInstance().getTracker(AppUtil.TrackerId.APP_TRACKER);
            String id = ProfileRow.getInstance().getId();
            tracker.set("&uid", id);
            tracker.enableAdvertisingIdCollection(true);
            tracker.setScreenName(context.getString(resId));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
        } catch (Exception e) {
            AppUtil.reportException(e);
            return;
        }
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setCurrentScreen((Activity) context, context.getString(resId), null);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    public PaymentVerifier() {
    }

    /**
     * Logs a select_content event to Firebase with the four values under fixed keys. A null
     * context is ignored, and any failure is reported rather than thrown.
     */
    private static void logSelectContent(Context context, String category, String action, String label, String value) {
        if (context == null) {
            return;
        }

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("categoryID", category);
            bundle.putString("actionID", action);
            bundle.putString("labelID", label);
            bundle.putString("valueID", value);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * The profile id goes into custom dimension 1 of the Google Analytics event. value is not set
     * on that hit and reaches only the Firebase event. If the tracker step throws, the exception
     * is reported and the Firebase log is skipped.
     */
    public static void trackEvent(Context context, String category, String action, String label, String value) {
        if (context == null) {
            return;
        }

        Map<String, String> buildParams = null;
        try {
            Tracker tracker = AppUtil.getInstance().getTracker(AppUtil.TrackerId.APP_TRACKER);
            String id = ProfileRow.getInstance().getId();
            tracker.enableAdvertisingIdCollection(true);
            buildParams = new HitBuilders.EventBuilder()
                    .setCustomDimension(1, id)
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build();
            tracker.send(buildParams);
            GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
        } catch (Exception e) {
            AppUtil.reportException(e);
            return;
        }
        logSelectContent(context, category, action, label, value);
    }

    /**
     * Returns the dialog without showing it. Neither back nor an outside touch cancels it, so the
     * caller must dismiss it and drive the progress up from 0.
     */
    public static ProgressDialog createProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setProgress(0);

        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Inflates R.layout.toast with no parent and shows it centered for the short duration.
     */
    public static void showCustomToast(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toast, null);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    /**
     * Shows the same message as MobileVerifyClickListener, but replaces the confirm button text,
     * and confirming opens PaymentCodeMobileActivity. The transition override follows
     * startActivity and finish, so it applies to that switch.
     */
    public static void showConfirmDialog(final Activity activity, final boolean finishAfter) {
        final ProfileRow profile = ProfileRow.getInstance();
        String message = AppUtil.getInstance().getString(R.string.mobile_verify_message, profile.getMobilePhone());
        final MessageDialog bonusPointDialog = new MessageDialog(activity, message);
        MessageDialog titleDialog = bonusPointDialog;
        AppUtil app = AppUtil.getInstance();
        String prevMobile = "立即發送";
        titleDialog.confirmButton.setText(prevMobile);
        bonusPointDialog.listener = new BaseDialog.BaseDialogCallback() {
            @Override
            public final void onConfirm() {
                Intent intent = new Intent(activity, PaymentCodeMobileActivity.class);
                activity.startActivity(intent);

                if (finishAfter)
                    activity.finish();

                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_nochange);
            }

            @Override
            public final void onCancel2() {
            }
        };
        bonusPointDialog.show();
    }

    /**
     * Needs the bitmapTranscoder from the one-argument constructor whenever the data holds a
     * bitmap. The raw-type double cast only changes the generic type and nothing is checked at
     * runtime, so both outcomes are handed back as AnimatedDrawable resources unchanged.
     */
    @Override
    public NumberKeyView.Recyclable<AnimatedDrawable> transcode(NumberKeyView.Recyclable<ResourceData> toTranscode) {
        ResourceData data = toTranscode.get();
        NumberKeyView.Recyclable<Bitmap> bitmapResource = data.bitmapResource;
        return bitmapResource != null
                ?
                (NumberKeyView.Recyclable<AnimatedDrawable>) (NumberKeyView.Recyclable) bitmapTranscoder.transcode(bitmapResource)
                :
                (NumberKeyView.Recyclable<AnimatedDrawable>) (NumberKeyView.Recyclable) data.gifResource;
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }

    public PaymentVerifier(ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapTranscoder) {
        super();
        this.bitmapTranscoder = bitmapTranscoder;
    }
}
