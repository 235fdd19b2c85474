/*
 * Holds two static helpers for feature switches plus an image transformation. isSwitchEnabled
 * reads one of 27 switch ids, C20 to C46, from encrypted preferences, and openServiceDoc opens a
 * web page for the given switch in WebViewActivity. The instance side transforms a ResourceData,
 * which carries a bitmap resource and a gif resource, by running whichever of its two
 * transformations applies. It wraps the result in a new ResourceData only when the transformation
 * returned a different resource. The public two-argument constructor wraps the bitmap
 * transformation, together with a bitmap pool, into the gif transformation.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public final class ImageTransformer implements AssetLoaderBase.TransformationFactory<ResourceData> {
    /**
     * Applied to the bitmap half; null with the no-argument constructor.
     */
    private AssetLoaderBase.TransformationFactory<Bitmap> bitmapTransformation;
    /**
     * Applied to the gif half; set only through the private constructor.
     */
    private AssetLoaderBase.TransformationFactory<GifDrawable> drawableTransformation;

    /**
     * Each recognised id reads the preference stored under the same key with "on" as the default,
     * so a switch never stored counts as enabled and only a stored value other than "on" disables
     * it. Any other id, and any exception while reading, including a null switchId failing equals,
     * falls through to return true, so false comes only from a recognised id.
     */
    public static boolean isSwitchEnabled(String switchId) {
        try {
            if (switchId.equals("C20")) {
                // A new EncryptedPrefs instance is created on every call.
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C20", "on").equals("on");
            } else if (switchId.equals("C21")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C21", "on").equals("on");
            } else if (switchId.equals("C22")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C22", "on").equals("on");
            } else if (switchId.equals("C23")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C23", "on").equals("on");
            } else if (switchId.equals("C24")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C24", "on").equals("on");
            } else if (switchId.equals("C25")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C25", "on").equals("on");
            } else if (switchId.equals("C26")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C26", "on").equals("on");
            } else if (switchId.equals("C27")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C27", "on").equals("on");
            } else if (switchId.equals("C28")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C28", "on").equals("on");
            } else if (switchId.equals("C29")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C29", "on").equals("on");
            } else if (switchId.equals("C30")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C30", "on").equals("on");
            } else if (switchId.equals("C31")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C31", "on").equals("on");
            } else if (switchId.equals("C32")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C32", "on").equals("on");
            } else if (switchId.equals("C33")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C33", "on").equals("on");
            } else if (switchId.equals("C34")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C34", "on").equals("on");
            } else if (switchId.equals("C35")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C35", "on").equals("on");
            } else if (switchId.equals("C36")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C36", "on").equals("on");
            } else if (switchId.equals("C37")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C37", "on").equals("on");
            } else if (switchId.equals("C38")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C38", "on").equals("on");
            } else if (switchId.equals("C39")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C39", "on").equals("on");
            } else if (switchId.equals("C40")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C40", "on").equals("on");
            } else if (switchId.equals("C41")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C41", "on").equals("on");
            } else if (switchId.equals("C42")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C42", "on").equals("on");
            } else if (switchId.equals("C43")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C43", "on").equals("on");
            } else if (switchId.equals("C44")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C44", "on").equals("on");
            } else if (switchId.equals("C45")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C45", "on").equals("on");
            } else if (switchId.equals("C46")) {
                return AppUtil.getInstance().new EncryptedPrefs()
                        .getValue("C46", "on").equals("on");
            }
        } catch (Exception e) {
            // A failed read is reported and then treated as enabled.
            AppUtil.reportException(e);
        }
        // Reached for unrecognised ids and after any caught exception.
        return true;
    }

    /**
     * Maps a recognised id to its page path under /app_service_doc/switch/, turns it into a full
     * address with AppUtil.getWebUrl, then starts WebViewActivity with a fixed title in show_title
     * and the address in connect_url.
     */
    public static void openServiceDoc(Context context, String switchId) {
        // An unrecognised id leaves this empty, and the activity is still started with it.
        String connectUrl = "";
        try {
            if (switchId.equals("C20")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/barcode.html");
            } else if (switchId.equals("C21")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/scanner.html");
            } else if (switchId.equals("C22")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/ctoc.html");
            } else if (switchId.equals("C23")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/order.html");
            } else if (switchId.equals("C24")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/taipei-parking-fee.html");
            } else if (switchId.equals("C25")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/newtaipei-parking-fee.html");
            } else if (switchId.equals("C26")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/keelung-parking-fee.html");
            } else if (switchId.equals("C27")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/taoyuan-parking-fee.html");
            } else if (switchId.equals("C28")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/hsinchu-city-parking-fee.html");
            } else if (switchId.equals("C29")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/hsinchu-parking-fee.html");
            } else if (switchId.equals("C30")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/miaoli-parking-fee.html");
            } else if (switchId.equals("C31")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/taichung-parking-fee.html");
            } else if (switchId.equals("C32")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/tainan-parking-fee.html");
            } else if (switchId.equals("C33")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/kaohsiung-parking-fee.html");
            } else if (switchId.equals("C34")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/hualien-parking-fee.html");
            } else if (switchId.equals("C35")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/fee-creditcard.html");
            } else if (switchId.equals("C36")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/fee-telecom.html");
            } else if (switchId.equals("C37")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/fee-taipower.html");
            } else if (switchId.equals("C38")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/heysong.html");
            } else if (switchId.equals("C39")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/donation.html");
            } else if (switchId.equals("C40")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/fee-taipei-water.html");
            } else if (switchId.equals("C41")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/fee-taiwan-water.html");
            } else if (switchId.equals("C42")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/fee-fubon-insurance.html");
            } else if (switchId.equals("C43")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/fee-e-ms.html");
            } else if (switchId.equals("C44")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/library.html");
            } else if (switchId.equals("C45")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/vendor-edenred.html");
            } else if (switchId.equals("C46")) {
                connectUrl = AppUtil.getWebUrl("/app_service_doc/switch/vendor-yowoo.html");
            }
            // Reached for every id, recognised or not; only an exception, such as a null switchId
            // failing equals, stops the launch.
            Intent webViewIntent = new Intent();
            webViewIntent.setClass(context, WebViewActivity.class);
            webViewIntent.putExtra("show_title", "維護公告");
            webViewIntent.putExtra("connect_url", connectUrl);
            context.startActivity(webViewIntent);
        } catch (Exception e) {
            // Failures, including startActivity throwing, are reported and swallowed, so callers
            // get no signal.
            AppUtil.reportException(e);
        }
    }

    /**
     * Uses the bitmap half when both it and bitmapTransformation exist, otherwise the gif half
     * when both it and drawableTransformation exist; at most one half is transformed per call.
     */
    @Override
    public final NumberKeyView.Recyclable<ResourceData> transform(NumberKeyView.Recyclable<ResourceData> resource, int outWidth, int outHeight) {
        NumberKeyView.Recyclable<Bitmap> bitmapResource = resource.get().bitmapResource;
        NumberKeyView.Recyclable<GifDrawable> drawableResource = resource.get().gifResource;
        NumberKeyView.Recyclable newResource;
        ResourceData data;
        if (bitmapResource != null && bitmapTransformation != null) {
            newResource = bitmapTransformation.transform(bitmapResource, outWidth, outHeight);
            // An equal resource back from the transformation means nothing is rewrapped, and the
            // input is returned below.
            if (!bitmapResource.equals(newResource)) {
                // The gif half is carried over from the input unchanged.
                data = new ResourceData(newResource, resource.get().gifResource);
                return new ResourceWrapper(data);
            }
        } else if (drawableResource != null && drawableTransformation != null) {
            newResource = drawableTransformation.transform(drawableResource, outWidth, outHeight);
            if (!drawableResource.equals(newResource)) {
                // The bitmap half is carried over from the input unchanged.
                data = new ResourceData(resource.get().bitmapResource, newResource);
                return new ResourceWrapper(data);
            }
        }

        // Returned when no half applied or the transformation gave back an equal resource; with
        // the no-argument constructor both transformations are null, so the input always comes
        // back.
        return resource;
    }

    @Override
    public final String getId() {
        // Only the bitmap transformation's id is used; with no bitmap transformation the id is
        // empty.
        return bitmapTransformation != null ? bitmapTransformation.getId() : "";
    }

    /**
     * Leaves both transformations null, so transform returns its input unchanged and getId is
     * empty.
     */
    public ImageTransformer() {

    }

    /**
     * getId reports only the bitmap id, and this constructor passes that same bitmap
     * transformation into the gif transformation.
     */
    public ImageTransformer(BitmapPool bitmapPool, AssetLoaderBase.TransformationFactory<Bitmap> bitmapTransformation) {
        this(bitmapTransformation, new StreamAndFileLoaderFactory.BitmapTransformer(bitmapTransformation, bitmapPool));
    }

    private ImageTransformer(AssetLoaderBase.TransformationFactory<Bitmap> bitmapTransformation, AssetLoaderBase.TransformationFactory<GifDrawable> gifDrawableTransformation) {
        this.bitmapTransformation = bitmapTransformation;
        this.drawableTransformation = gifDrawableTransformation;
    }
}
