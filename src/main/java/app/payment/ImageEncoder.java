/*
 * Encodes a cached resource by sending it to a bitmap encoder or a GIF encoder, depending on which
 * resource the wrapped data holds. getId joins the two encoders' ids. Static helpers save a bitmap
 * as a JPEG file, copy a file and load a bitmap that is downscaled and rotated to match its EXIF
 * orientation.
 */
package app.payment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageEncoder implements StreamEncoder {
    private StreamEncoder<Bitmap> bitmapEncoder;
    private StreamEncoder<GifDrawable> fileEncoder;
    private String id;

    public ImageEncoder() {
    }

    public ImageEncoder(StreamEncoder<Bitmap> bitmapEncoder, StreamEncoder<GifDrawable> gifEncoder) {
        this.bitmapEncoder = bitmapEncoder;
        this.fileEncoder = gifEncoder;
    }

    @Override
    public final String getId() {
        // The id is built once and then cached; both encoders must be set, as the two-argument
        // constructor does.
        if (id == null) {
            id = bitmapEncoder.getId() + fileEncoder.getId();
        }
        return id;
    }

    @Override
    public final boolean encode(Object object, OutputStream outputStream) {
        // The object must be a NumberKeyView.Recyclable whose get returns a ResourceData; any
        // other type throws ClassCastException.
        NumberKeyView.Recyclable resource = (NumberKeyView.Recyclable) object;
        final Object data = resource.get();

        boolean encoded;
        // A bitmap resource takes precedence; when it is null, the GIF resource is encoded even if
        // it is also null.
        if (((ResourceData) data).bitmapResource != null) {
            encoded = ((StreamEncoder) bitmapEncoder).encode(((ResourceData) data).bitmapResource, outputStream);
        } else {
            encoded = ((StreamEncoder) fileEncoder).encode(((ResourceData) data).gifResource, outputStream);
        }
        return encoded;
    }

    public static void saveBitmap(Bitmap bmp, File f) {
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole JPEG, at quality 90, is built in memory before the file is opened, so a
            // compression failure does not create partial file contents.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            byte[] bitmapdata = bytes.toByteArray();
            FileOutputStream fos;
            fos = new FileOutputStream(f);
            try {
                fos.write(bitmapdata);
            } finally {
                fos.close();
            }
        } catch (Throwable t) {
            // Checked exceptions such as IOException reach the caller unchanged even though this
            // method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies in 1 KB chunks until read signals the end; if dest cannot be opened, the outer
     * finally still closes the source.
     */
    public static void copyFile(File source, File dest) throws IOException {
        InputStream is;
        is = new FileInputStream(source);
        OutputStream os;
        try {
            os = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    public static Bitmap loadScaledBitmap(File file) {
        final int MIN_SIZE = 100;
        int scale, width, height;
        Bitmap bi, rotateBi;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass only reads the image size and does not allocate pixels.
        o.inJustDecodeBounds = true;

        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            BitmapFactory.decodeStream(stream, null, o);
            width = o.outWidth;
            height = o.outHeight;
            // Each pass halves both sides while the halves stay at least 100, so 1000x800 becomes
            // 500x400, 250x200 and 125x100 with scale 8, then stops because 62 is below 100.
            scale = 1;
            // Halve the size while both sides stay at least MIN_SIZE.
            while (true) {
                if ((width / 2 < MIN_SIZE) || (height / 2 < MIN_SIZE)) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag is treated as normal orientation.
            int orientationCode = orientation == null
                    ? ExifInterface.ORIENTATION_NORMAL : Integer.valueOf(orientation);
            Matrix matrix = new Matrix();
            // Only the three plain rotations change the matrix; other orientation codes, including
            // mirrored ones, keep the identity matrix.
            if (orientationCode == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientationCode == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientationCode == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            System.gc();
            // The first decode consumed the stream, so the file is opened again for the real
            // decode with the sample size.
            stream.close();
            stream = null;
            stream = new FileInputStream(file);
            bi = BitmapFactory.decodeStream(stream, null, o2);
            // Crops to the width and height from the halving loop and applies the rotation with
            // filtering; a null decode or a bad size throws and is caught below.
            rotateBi = Bitmap.createBitmap(bi, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            // Any failure, such as a missing file or a non-numeric orientation tag, returns null
            // instead of a bitmap.
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }

        return rotateBi;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable is thrown; the
        // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees that path end.
        throw (T) thrown;
    }

}
