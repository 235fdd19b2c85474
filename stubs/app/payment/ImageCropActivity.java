package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the image cropper's crop screen (android-image-cropper, which the registry refuses),
 * which the app starts under this name. It has no screen of its own: it crops the image of the
 * request in "CROP_IMAGE_EXTRA_BUNDLE" at once, keeping the largest centred part with the
 * request's aspect ratio (the whole image when the ratio is not fixed), writes it as a JPEG file
 * in the cache directory and finishes with RESULT_OK and a {@link CropImage.ActivityResult} in
 * "CROP_IMAGE_EXTRA_RESULT" that holds the file's Uri, or with result code 204 and the error.
 */
public class ImageCropActivity extends Activity {

    /** Result code of a crop that failed. */
    private static final int RESULT_ERROR = 204;
    /** Images are read at most this many pixels wide and high, halving the size until they fit. */
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        try {
            Bundle request = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
            request.setClassLoader(CropImage.class.getClassLoader());
            Uri source = request.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
            CropImage.Options options = request.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
            options.validate();
            Uri cropped = Uri.fromFile(crop(source, options));
            data.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(cropped, null));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(null, e));
            setResult(RESULT_ERROR, data);
        }
        finish();
    }

    /** Crops the image at {@code source} as {@code options} say and returns the file written. */
    private File crop(Uri source, CropImage.Options options) throws IOException {
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        readBitmap(source, decode);
        if (decode.outWidth <= 0 || decode.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }
        decode.inSampleSize = 1;
        while (Math.max(decode.outWidth, decode.outHeight) / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        decode.inJustDecodeBounds = false;
        Bitmap image = readBitmap(source, decode);
        if (image == null) {
            throw new IOException("The image cannot be decoded: " + source);
        }

        int width = image.getWidth();
        int height = image.getHeight();
        if (options.fixAspectRatio) {
            // The widest window of ratio aspectRatioX:aspectRatioY that fits, e.g. 400x300 at 1:1
            // keeps 300x300.
            if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX) {
                width = Math.max(1, height * options.aspectRatioX / options.aspectRatioY);
            } else {
                height = Math.max(1, width * options.aspectRatioY / options.aspectRatioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    private Bitmap readBitmap(Uri source, BitmapFactory.Options decode) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("The image cannot be opened: " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, decode);
        } finally {
            in.close();
        }
    }
}
