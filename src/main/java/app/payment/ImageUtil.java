/*
 * Groups three separate jobs. Static helpers read the EXIF orientation as degrees, copy that tag
 * between files, and turn a file or content Uri into a File, copying the content into the cache
 * directory when the provider query throws IllegalArgumentException. An instance trains a list of
 * 256 colour entries against sampled pixel bytes in quantize, which needs the pixel constructor
 * first, since that sets up every array quantize updates. ProgressDialogTask runs work while a
 * dialog is shown, then dismisses the dialog through a Handler.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {
    private byte[] pixels;
    private int length;
    private int sampleFactor;
    /**
     * Holds 256 entries of four ints each. Slots 0 to 2 hold a colour on the same scale as a
     * sampled byte shifted left by 4, which runs from 0 to 4080; slot 3 is not written here.
     */
    public int[][] network;
    public int[] index;
    /**
     * Each sample lowers every freq by 1/1024 and adds that amount to bias. The plain nearest
     * entry gets freq +64 and bias -65536, so an entry that wins often scores worse in the biased
     * choice.
     */
    private int[] bias;
    private int[] freq;
    /**
     * Holds neighbour weights indexed by distance from the winner. A weight of 262144 moves a
     * neighbour all the way to the sample.
     */
    private int[] radPower;
    private int decayInterval;
    ImageUtil() {}

    /**
     * Returns 0 for a null file, a read failure, a missing tag, or any orientation other than the
     * three plain rotations.
     */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // We only recognize a subset of orientation tag values.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                default:
                    return 0;
            }

        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Copies the raw orientation string and rewrites the target's EXIF with saveAttributes.
     * Returns false on a null argument or on any IOException from either file.
     */
    public static boolean copyExifOrientation(File srcImage, File targetImage) {
        if (srcImage == null || targetImage == null) {
            return false;
        }
        try {
            ExifInterface srcExif = new ExifInterface(srcImage.getAbsolutePath());
            ExifInterface targetExif = new ExifInterface(targetImage.getAbsolutePath());
            targetExif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    srcExif.getAttribute(ExifInterface.TAG_ORIENTATION));
            targetExif.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Nullable
    public static File getFileFromUri(Context context, ContentResolver cr, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file;
        }

        if ("content".equals(uri.getScheme())) {
            File file = null;
            Cursor cursor = null;
            try {
                String[] filePathColumns =
                        new String[]{MediaStore.MediaColumns.DATA, MediaStore
                                .MediaColumns.DISPLAY_NAME};

                cursor = cr.query(uri, filePathColumns, null, null, null);
                // The finally block still closes the cursor on this early return. Only the first
                // row is ever read.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }

                int col;
                // gallery3d URIs: read the display name column instead of the data path
                if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    col = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                } else {
                    col = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                }

                // getColumnIndex gives -1 when the column is absent, and an empty string also
                // leaves file null.
                if (col != -1) {
                    String value = cursor.getString(col);
                    if (!TextUtils.isEmpty(value)) {
                        file = new File(value);
                    }
                }
            } catch (IllegalArgumentException e) {
                // When the query throws IllegalArgumentException, the content is copied into a
                // cache file instead. A SecurityException leaves file null.
                file = copyUriToFile(context, cr, uri);
            } catch (SecurityException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return file;
        }

        return null;
    }

    @Nullable
    private static File copyUriToFile(Context context, ContentResolver cr, Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = null;
        FileInputStream is = null;
        FileOutputStream os = null;
        ParcelFileDescriptor fd = null;
        try {
            fd = cr.openFileDescriptor(uri, "r");
            FileDescriptor fdInput = fd.getFileDescriptor();
            is = new FileInputStream(fdInput);
            String tempfileName = File.createTempFile("image", "tmp",
                    context.getCacheDir()).getAbsolutePath();
            os = new FileOutputStream(tempfileName);

            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            file = new File(tempfileName);
        } catch (IOException ex) {
            file = null;
        } finally {
            // Each resource is closed in its own try, so a failing close does not skip the others.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ex) {
                    // ignore
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable ex) {
                    // ignore
                }
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (Throwable ex) {
                    // ignore
                }
            }
        }
        return file;
    }

    /**
     * Seeds entry i with (i << 12) / 256 = 16 * i in all three slots, so entries 0 to 255 form a
     * grey ramp from 0 to 4080. Every freq starts at 256 and every bias at 0.
     */
    public ImageUtil(byte[] pixels, int length, int sampleFactor) {
        this.index = new int[256];
        this.bias = new int[256];
        this.freq = new int[256];
        this.radPower = new int[32];
        this.pixels = pixels;
        this.length = length;
        this.sampleFactor = sampleFactor;
        this.network = new int[256][];
        for (int i = 0; i < 256; i++) {
            this.network[i] = new int[4];
            int[] p = this.network[i];
            int init = (i << 12) / 256;
            p[0] = init;
            p[1] = init;
            p[2] = init;
            this.freq[i] = 256;
            this.bias[i] = 0;
        }
    }

    /**
     * Makes one pass over delta = length / (3 * sampleFactor) samples. Each sample picks a winner,
     * pulls it toward the sample by alpha / 1024, and pulls neighbours within rad by radPower /
     * 262144, while alpha and rad shrink as the pass goes on.
     */
    public final void quantize() {
        // Inputs shorter than 1509 bytes are sampled at every pixel.
        if (length < 1509) {
            sampleFactor = 1;
        }

        // For sampleFactor 10, decayInterval = 9 / 3 + 30 = 33, so each decay cuts alpha by about
        // 3%.
        decayInterval = (sampleFactor - 1) / 3 + 30;

        int alpha = 1024;
        int radius = 2048;
        int rad = 32;
        for (int i = 0; i < 32; i++) {
            // Starting weights fall from (1024 << 8) / 1024 * 1024 = 262144 at distance 0, a full
            // move, to 15360 at distance 31.
            radPower[i] = ((1024 - i * i) << 8) / 1024 * 1024;
        }

        int step;
        // Each step is 3 times 499, 491, 487 or 503, whichever comes first that passes the checks.
        // Short inputs step 3 bytes, one pixel at a time. A multiple of 3 keeps pos on a pixel
        // start when length is a multiple of 3.
        if (length < 1509) {
            step = 3;
        } else if (length % 499 != 0) {
            step = 1497;
        } else if (length % 491 != 0) {
            step = 1473;
        } else if (length % 487 != 0) {
            step = 1461;
        } else {
            step = 1509;
        }

        // Example: length 30000 with sampleFactor 10 gives step 1497, since 30000 % 499 = 60. It
        // also gives delta 1000 samples and deltaDiv 10, so alpha and radius decay after every
        // tenth sample.
        int delta = length / (3 * sampleFactor);
        int deltaDiv = delta / 100;

        for (int i = 0, pos = 0; i < delta; ++i) {
            int b;
            int g;
            int r;
            int offset;
            int bestOffset;
            {// screening
                // The three bytes at pos, pos + 1 and pos + 2 are shifted left by 4 to match the
                // entries' scale, so 255 becomes 4080.
                b = (pixels[pos] & 0xFF) << 4;
                g = (pixels[pos + 1] & 0xFF) << 4;
                r = (pixels[pos + 2] & 0xFF) << 4;

                offset = -1;
                bestOffset = -1;
                int best = Integer.MAX_VALUE;
                int bestbiased = Integer.MAX_VALUE;
                // Every entry is visited. offset tracks the nearest entry by summed absolute
                // difference, and bestOffset tracks the nearest after subtracting bias >> 12.
                for (int j = 0; j < 256; j++) {
                    int[] p = this.network[j];
                    int dist = Math.abs(p[0] - b) + Math.abs(p[1] - g) + Math.abs(p[2] - r);

                    if (dist < best) {
                        best = dist;
                        offset = j;
                    }

                    int biasDist = dist - (this.bias[j] >> 12);
                    if (biasDist < bestbiased) {
                        bestbiased = biasDist;
                        bestOffset = j;
                    }

                    int betafreq = this.freq[j] >> 10;
                    this.freq[j] -= betafreq;
                    this.bias[j] += (betafreq << 10);
                }

                // Lowering bias by 65536 raises this entry's biased distance by 16 units.
                this.freq[offset] += 64;
                this.bias[offset] -= 65536;
            }
            {// learning
                // Only the biased winner learns here. With the starting alpha of 1024 it becomes
                // exactly the sample, since (p - b) * 1024 / 1024 removes the whole difference.
                int[] p = this.network[bestOffset];
                p[0] -= ((p[0] - b) * alpha) / 1024;
                p[1] -= ((p[1] - g) * alpha) / 1024;
                p[2] -= ((p[2] - r) * alpha) / 1024;

                // Once rad has decayed to 0, only the winner moves.
                if (rad != 0) {
                    // lo and hi are exclusive bounds clamped to -1 and 256, which keeps neighbour
                    // indices inside 0 to 255.
                    int lo = bestOffset - rad;
                    if (lo < -1) lo = -1;
                    int hi = bestOffset + rad;
                    if (hi > 256) hi = 256;
                    int j = bestOffset + 1;
                    // bestOffset is reused from here as the downward cursor, while j walks upward.
                    // Both sides use radPower[k] for the same distance k.
                    bestOffset -= 1;
                    int k = 1;
                    while (j < hi || bestOffset > lo) {
                        int radPow = this.radPower[k++];
                        if (j < hi) {
                            p = this.network[j++];
                            try {
                                p[0] -= (p[0] - b) * radPow / 262144;
                                p[1] -= (p[1] - g) * radPow / 262144;
                                p[2] -= (p[2] - r) * radPow / 262144;
                            } catch (Exception ex) {
                            }
                        }

                        if (bestOffset > lo) {
                            p = this.network[bestOffset--];
                            try {
                                p[0] -= (p[0] - b) * radPow / 262144;
                                p[1] -= (p[1] - g) * radPow / 262144;
                                p[2] -= (p[2] - r) * radPow / 262144;
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
            // Subtracting length once is enough to wrap. step is at most 1509, and steps above 3
            // are only used when length is at least 1509.
            pos += step;
            if (pos >= length) {
                pos -= length;
            }

            // deltaDiv is forced to at least 1, so runs under 100 samples decay on every sample
            // instead of dividing by zero.
            deltaDiv = deltaDiv == 0 ? 1 : deltaDiv;
            if ((i + 1) % deltaDiv == 0) {
                // radius loses 1/30 at each decay, and rad = radius >> 6. From 2048, one decay
                // gives radius 1980 and rad 30. At rad 1 or less the neighbourhood is switched
                // off.
                alpha -= alpha / decayInterval;
                radius = radius - radius / 30;
                rad = radius >> 6;
                if (rad <= 1) rad = 0;
                // At distance 0 the weight is alpha * 256, which the update divides back to alpha
                // / 1024, the same rate the winner gets.
                for (int j = 0; j < rad; j++) {
                    this.radPower[j] = alpha * (((rad * rad - j * j) << 8) / (rad *
                            rad));
                }
            }
        }
    }

    /**
     * Registers itself with host when constructed. run executes work and posts dismisser even if
     * work throws. dismisser unregisters the task and dismisses the dialog only while the dialog
     * still has a window.
     */
    static final class ProgressDialogTask extends LifecycleAwareActivity.LifecycleAdapter
            implements Runnable {
        final LifecycleAwareActivity host;
        final ProgressDialog progressDialog;
        private final Runnable work;
        private final Handler handler;
        private final Runnable dismisser = new Runnable() {
            @Override
            public final void run() {
                host.removeListener(ProgressDialogTask.this);
                if (progressDialog.getWindow() != null) {
                    progressDialog.dismiss();
                }
            }
        };

        public ProgressDialogTask(LifecycleAwareActivity host, Runnable work, ProgressDialog
                progressDialog,
                                  Handler handler) {
            this.host = host;
            this.progressDialog = progressDialog;
            this.work = work;
            this.host.addListener(this);
            this.handler = handler;
        }

        @Override
        public final void run() {
            try {
                work.run();
            } finally {
                handler.post(dismisser);
            }
        }

        @Override
        public final void onDestroy2() {
            // The dialog is dismissed at once, and any dismisser still queued on the handler is
            // removed so it does not run a second time.
            dismisser.run();
            handler.removeCallbacks(dismisser);
        }

        @Override
        public final void onStop2() {
            // hide keeps the dialog so that show can display it again, unlike dismiss.
            progressDialog.hide();
        }

        @Override
        public final void onStart2() {
            progressDialog.show();
        }
    }
}
