/*
 * Turns a GIF stream into a drawable resource. It reads the whole stream into memory and parses
 * the header, rejecting data with no frames or a non-zero header status. It then decodes the first
 * frame with a decoder that takes bitmaps from the pool, and wraps the data, header and first
 * frame in a GifDrawable. Null, not an exception, signals data that cannot be shown.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF stream into an animated drawable whose first frame is drawn at once. A stream
 * that is not a readable GIF gives null.
 */
public final class StreamLoader implements Codec<InputStream, GifDrawable> {
    private final Context context;
    private final BitmapPool bitmapPool;
    private final BitmapPoolAdapter provider;

    public StreamLoader(Context context, BitmapPool bitmapPool) {
        // Keeps the application context, so the drawable holds no reference to a screen's context.
        this.context = context.getApplicationContext();
        this.bitmapPool = bitmapPool;
        this.provider = new BitmapPoolAdapter(bitmapPool);
    }

    @Override
    public NumberKeyView.Recyclable<GifDrawable> decode(InputStream source, int width, int height) throws IOException {
        byte[] data = readFully(source);
        GifHeader header = BitmapPoolFactory.parseHeader(data);
        if (header.frameCount <= 0 || header.status != 0) {
            return null;
        }
        BitmapPoolFactory decoder = new BitmapPoolFactory(provider);
        decoder.setData(header, data);
        // advance moves the decoder onto the first frame; getNextFrame then renders that frame.
        decoder.advance();
        Bitmap firstFrame = decoder.getNextFrame();
        if (firstFrame == null) {
            return null;
        }
        return new GifDrawableResource(new GifDrawable(context, provider, bitmapPool, null, width, height, header,
                data, firstFrame));
    }

    /**
     * Copies through a pooled buffer into a 16 KB starting array that grows as needed. The finally
     * block returns the buffer even when a read throws. The stream itself is left open.
     */
    private static byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(16 * 1024);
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
        return "GifResourceDecoder.app.payment";
    }
}
