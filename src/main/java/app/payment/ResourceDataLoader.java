/*
 * Decodes an image source into a ResourceData that holds either an animated GIF or a bitmap, and
 * wraps it in a ResourceWrapper. When the source has a stream, all of it is read into memory so
 * that the first bytes can be checked for the GIF header and the same bytes can be decoded again.
 * Animated GIFs stay GIF resources, still GIFs become a bitmap resource built from their frame,
 * and a GIF that fails to decode or any other image goes to the bitmap decoder. A source without a
 * stream goes straight to the bitmap decoder, and the result is null when no decoder produces
 * anything.
 */
package app.payment;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a stream that may hold a GIF: an animated GIF becomes a GIF resource, a GIF of one frame
 * and every other image a bitmap resource.
 */
public final class ResourceDataLoader implements Codec<StreamDescriptorHolder, ResourceData> {
    private final Codec<StreamDescriptorHolder, Bitmap> bitmapDecoder;
    private final Codec<InputStream, GifDrawable> gifDecoder;
    private final BitmapPool bitmapPool;

    public ResourceDataLoader(Codec<StreamDescriptorHolder, Bitmap> bitmapDecoder,
            Codec<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public NumberKeyView.Recyclable<ResourceData> decode(StreamDescriptorHolder source, int width, int height)
            throws IOException {
        ResourceData result = null;
        if (source.stream != null) {
            byte[] data = readFully(source.stream);
            if (isGif(data)) {
                result = decodeGif(data, width, height);
            }
            if (result == null) {
                NumberKeyView.Recyclable<Bitmap> bitmap =
                        bitmapDecoder.decode(new StreamDescriptorHolder(new ByteArrayInputStream(data), null), width, height);
                result = bitmap != null ? new ResourceData(bitmap, null) : null;
            }
        } else {
            NumberKeyView.Recyclable<Bitmap> bitmap = bitmapDecoder.decode(source, width, height);
            result = bitmap != null ? new ResourceData(bitmap, null) : null;
        }
        return result != null ? new ResourceWrapper(result) : null;
    }

    private ResourceData decodeGif(byte[] data, int width, int height) throws IOException {
        NumberKeyView.Recyclable<GifDrawable> gif = gifDecoder.decode(new ByteArrayInputStream(data), width, height);
        if (gif == null) {
            return null;
        }
        GifDrawable drawable = gif.get();
        // A frame count of 1 counts as a still image.
        if (drawable.getFrameCount() > 1) {
            return new ResourceData(null, gif);
        }
        // A still GIF is shown as its only frame.
        return new ResourceData(new BaseUrlLoader.ImageDecoderInput(drawable.state.frameInfo, bitmapPool), null);
    }

    private static boolean isGif(byte[] data) {
        // Fewer than 3 bytes, such as an empty stream, never count as a GIF.
        return data.length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }

    private static byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = BytePool.getInstance().getBytes();
        try {
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The borrowed buffer goes back to the pool even when a read throws.
            BytePool.getInstance().recycle(buffer);
        }
        return out.toByteArray();
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperResourceDecoder.app.payment";
    }
}
