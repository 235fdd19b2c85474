/*
 * Writes the bytes of a GIF drawable into an output stream, so the GIF can be stored on disk as
 * its original file.
 */
package app.payment;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a GIF resource to the disk cache as the original file.
 */
public final class FileDataFetcher implements StreamEncoder {
    private final BitmapPool bitmapPool;

    public FileDataFetcher(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean encode(Object resource, OutputStream os) {
        // The resource arrives untyped and is cast to a recyclable GIF drawable, so a resource of
        // any other type throws ClassCastException here.
        GifDrawable drawable = ((NumberKeyView.Recyclable<GifDrawable>) resource).get();
        try {
            os.write(drawable.getData());
            return true;
        } catch (IOException e) {
            // A write error returns false, and a file store keeps an entry only when the write
            // returns true.
            return false;
        }
    }

    @Override
    public String getId() {
        return "";
    }
}
