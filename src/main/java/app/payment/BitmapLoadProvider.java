/*
 * Supplies the four codecs a bitmap load needs through the Converter getters. A source decoder
 * reads a stream or descriptor, and a cache decoder reads files written earlier. A source encoder
 * copies the raw input, and a bitmap encoder writes decoded results. The cache decoder delegates
 * to the same StreamDecoder, so cached and fresh data are sampled, configured and pooled the same
 * way and share its id. Decoding buffers all input in memory, measures the bounds first, then
 * decodes at the chosen sample size.
 */
package app.payment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The decoders and encoders of bitmaps: a stream (or, without one, a file descriptor) is decoded
 * at the smallest power-of-two sample that still covers the target size, into a pooled bitmap
 * when the pool has one of the right size. Results are written to the disk cache as PNG when they
 * have transparency, JPEG otherwise.
 */
public final class BitmapLoadProvider implements Converter<StreamDescriptorHolder, Bitmap> {
    private final StreamDecoder sourceDecoder;
    private final FileModelLoader<Bitmap> cacheDecoder;
    private final StreamEncoder<StreamDescriptorHolder> sourceEncoder;
    private final BitmapEncoder encoder = new BitmapEncoder();

    public BitmapLoadProvider(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        sourceDecoder = new StreamDecoder(bitmapPool, decodeFormat);
        // Cached files arrive as an InputStream. Wrapping it in a holder with no descriptor sends
        // it down sourceDecoder's stream branch, and the shared getId ties cache entries to that
        // decoder.
        cacheDecoder = new FileModelLoader<>(new Codec<InputStream, Bitmap>() {
            @Override
            public NumberKeyView.Recyclable<Bitmap> decode(InputStream source, int width, int height) throws IOException {
                return sourceDecoder.decode(new StreamDescriptorHolder(source, null), width, height);
            }

            @Override
            public String getId() {
                return sourceDecoder.getId();
            }
        });
        final StreamDataFetcher streamEncoder = new StreamDataFetcher();
        // Copies the raw source, not the decoded bitmap: the stream when there is one, else the
        // bytes behind the descriptor. It returns false when the holder has neither, so nothing is
        // written.
        sourceEncoder = new StreamEncoder<StreamDescriptorHolder>() {
            @Override
            public boolean encode(StreamDescriptorHolder source, OutputStream os) {
                if (source.stream != null) {
                    return streamEncoder.encode(source.stream, os);
                }
                return source.descriptor != null
                        && streamEncoder.encode(new FileInputStream(source.descriptor.getFileDescriptor()), os);
            }

            @Override
            public String getId() {
                return "StreamDescriptorEncoder";
            }
        };
    }

    @Override
    public Codec<File, Bitmap> getCacheDecoder() {
        return cacheDecoder;
    }

    @Override
    public Codec<StreamDescriptorHolder, Bitmap> getSourceDecoder() {
        return sourceDecoder;
    }

    @Override
    public StreamEncoder<StreamDescriptorHolder> getSourceEncoder() {
        return sourceEncoder;
    }

    @Override
    public StreamEncoder<Bitmap> getEncoder() {
        return encoder;
    }

    /**
     * Decodes a stream or file descriptor into a bitmap no smaller than the target, reusing a
     * pooled bitmap when one fits.
     */
    static final class StreamDecoder implements Codec<StreamDescriptorHolder, Bitmap> {
        private final BitmapPool bitmapPool;
        private final DecodeFormat decodeFormat;

        StreamDecoder(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
            this.bitmapPool = bitmapPool;
            this.decodeFormat = decodeFormat;
        }

        @Override
        public NumberKeyView.Recyclable<Bitmap> decode(StreamDescriptorHolder source, int width, int height)
                throws IOException {
            byte[] data;
            // The stream wins over the descriptor, and a holder with neither gives null rather
            // than an exception. The whole input is buffered because decodeBytes reads it twice.
            if (source.stream != null) {
                data = readFully(source.stream);
            } else if (source.descriptor != null) {
                data = readFully(new FileInputStream(source.descriptor.getFileDescriptor()));
            } else {
                return null;
            }
            // obtain turns a null bitmap, from unreadable bounds or a failed decode, into a null
            // resource. Otherwise the resource owns the bitmap and hands it to bitmapPool on
            // recycle.
            return BaseUrlLoader.ImageDecoderInput.obtain(decodeBytes(data, width, height), bitmapPool);
        }

        private Bitmap decodeBytes(byte[] data, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image size. A non-positive width or height means the
            // bytes are not a decodable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = configOf(data);
            options.inMutable = true;
            // The pool is asked for the size the sampled decode should produce: a 1001 by 600
            // source at sample 2 gives 501 by 300.
            int targetWidth = (int) Math.ceil(options.outWidth / (double) sampleSize);
            int targetHeight = (int) Math.ceil(options.outHeight / (double) sampleSize);
            Bitmap reused = null;
            // Reuse through inBitmap is only tried from KitKat on; earlier versions decode into a
            // new bitmap. A dirty pooled bitmap is enough because the decode overwrites its
            // pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                reused = bitmapPool.getDirty(targetWidth, targetHeight, options.inPreferredConfig);
                options.inBitmap = reused;
            }
            Bitmap result;
            try {
                result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IllegalArgumentException e) {
                // the pooled bitmap did not fit after all; decode into a new one
                options.inBitmap = null;
                result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            // When the decode did not use the pooled bitmap, as on the fallback path or with a
            // null result, this method still owns it. It goes back to the pool, or is freed if the
            // pool refuses it.
            if (reused != null && reused != result && !bitmapPool.put(reused)) {
                reused.recycle();
            }
            return result;
        }

        /**
         * The largest power of two that keeps both sides at least the target size; 1 when the
         * target size is unknown (0 or less).
         */
        static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
            if (width <= 0 || height <= 0) {
                return 1;
            }
            // Example: a 1000 by 800 source for a 300 by 300 target gives exact = min(3, 2) = 2
            // and sample 2, so the decode is about 500 by 400. A target larger than the source
            // gives exact 0 and sample 1.
            int exact = Math.min(sourceWidth / width, sourceHeight / height);
            int sampleSize = 1;
            while (sampleSize * 2 <= exact) {
                sampleSize *= 2;
            }
            return sampleSize;
        }

        /**
         * JPEG has no transparency, so it can take half the memory when the format prefers it.
         */
        private Bitmap.Config configOf(byte[] data) {
            // The first two bytes are checked for the JPEG start-of-image marker. Any other start,
            // or input of two bytes or fewer, keeps ARGB_8888.
            boolean isJpeg = data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
            if (decodeFormat == DecodeFormat.PREFER_RGB_565 && isJpeg) {
                return Bitmap.Config.RGB_565;
            }
            return Bitmap.Config.ARGB_8888;
        }

        private static byte[] readFully(InputStream is) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The read buffer is borrowed from the shared BytePool and given back in finally, even
            // when read throws.
            byte[] buffer = BytePool.getInstance().getBytes();
            try {
                int count;
                while ((count = is.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                BytePool.getInstance().recycle(buffer);
            }
            return out.toByteArray();
        }

        @Override
        public String getId() {
            return "Downsampler.AT_LEAST.app.payment";
        }
    }

    /**
     * Writes a bitmap resource as PNG when it has transparency, otherwise as JPEG at quality 90.
     */
    static final class BitmapEncoder implements StreamEncoder {
        @SuppressWarnings("unchecked")
        @Override
        public boolean encode(Object resource, OutputStream os) {
            // Takes either a bare Bitmap or a resource wrapping one; any other object fails the
            // cast.
            Bitmap bitmap = resource instanceof Bitmap ? (Bitmap) resource
                    : ((NumberKeyView.Recyclable<Bitmap>) resource).get();
            // PNG ignores the quality argument, so 90 only affects JPEG output.
            Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, os);
        }

        @Override
        public String getId() {
            return "BitmapEncoder.app.payment";
        }
    }
}
