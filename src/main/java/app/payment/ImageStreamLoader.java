/*
 * Wraps another Codec so it decodes from a raw InputStream, and offers static helpers that read an
 * EXIF rotation, rotate a bitmap and open the video player. The wrapper passes getId and decode
 * straight to the wrapped codec, first turning the stream into a StreamDescriptorHolder; the
 * static helpers share no state with it.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public final class ImageStreamLoader implements Codec  {

    /**
     * Null when built with the no-argument constructor, in which case getId and decode throw
     * NullPointerException; decoding needs the one-argument constructor.
     */
    private Codec<StreamDescriptorHolder, ResourceData> loader;

    public ImageStreamLoader() {
    }

    /**
     * Returns false only on API 15 (ICE_CREAM_SANDWICH_MR1), without starting anything. Otherwise
     * it returns true even for a null or empty url, which starts no activity; the URL travels
     * under the extra key "play_vedio".
     */
    public static boolean playVideo(Context context, String url) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return false;
        }
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(context, VideoPlayerActivity.class);
            intent.putExtra("play_vedio", url);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * Maps the EXIF orientation to degrees: 3 to 180, 6 to 90, 8 to 270. Every other value,
     * mirrored orientations included, and a failed read give 0.
     */
    public static int getExifRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            AppUtil.placeholder();
            switch (orientation) {
                case 3:
                    rotation = 180;
                    break;
                case 6:
                    rotation = 90;
                    break;
                case 8:
                    rotation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns a rotated copy and recycles the input, so the caller must not use the passed bitmap
     * afterwards unless it is what came back. If createBitmap runs out of memory, or hands back
     * the same object (as Android can for an identity matrix such as rotation 0), the input is
     * returned and not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Bitmap image = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        try {
            image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        if (image == null) {
            image = bitmap;
        }
        if (bitmap != image) {
            bitmap.recycle();
        }
        return image;
    }

    public ImageStreamLoader(Codec<StreamDescriptorHolder, ResourceData> loader) {
        this.loader = loader;
    }

    @Override
    public String getId() {
        return loader.getId();
    }

    @Override
    public NumberKeyView.Recyclable decode(Object model, int width, int height) throws IOException {
        InputStream inputStream = (InputStream)model;
        return loader.decode(new StreamDescriptorHolder(inputStream, null), width, height);
    }

}
