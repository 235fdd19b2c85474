package app.payment;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: copying, closing without failing, and a debug note when queued files change.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Copies everything from in to out through the given buffer; neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Closes the stream, if any, and ignores a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that cannot be closed
            }
        }
    }

    /**
     * Notes in the debug log of the app that queued files were changed.
     */
    public static void notifyChanged(Context context) {
        if (Log.isLoggable("IoUtils", Log.DEBUG)) {
            Log.d("IoUtils", "queued files of " + context.getPackageName() + " changed");
        }
    }
}
