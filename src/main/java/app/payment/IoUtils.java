package app.payment;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stream and file helpers for the crash-report queue and its settings request.
 */
public final class IoUtils {

    /**
     * Copies everything from in to out through the given buffer. Neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Closes the stream, if any, and drops the IOException that closing may throw.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Logs that the app's queued report files changed.
     */
    public static void notifyChanged(Context context) {
        Log.d("IoUtils", "report files changed in " + context.getPackageName());
    }

    /**
     * The current time in whole seconds since the epoch, as text.
     */
    public static String getTimestampSeconds(Context context) {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * The class names kept from shrinking, one a line in the asset "proguard-keeps"; none when the
     * app has no such asset.
     */
    public static List<String> readProGuardKeeps(Context context) {
        List<String> keeps = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("proguard-keeps")));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    keeps.add(line.trim());
                }
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(reader);
        }
        return keeps;
    }

    public static String joinWithCommas(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
