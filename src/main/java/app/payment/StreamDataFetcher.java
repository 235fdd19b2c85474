/*
 * Acts as an encoder that writes its data by copying it from an InputStream to the output, reusing
 * a pooled byte buffer. The buffer goes back to the pool in every case. The result is true only
 * when the stream is read to its end without an IOException.
 */
package app.payment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamDataFetcher implements StreamEncoder {
   @Override
   public final String getId() {
      return "";
   }

   @Override
   public final boolean encode(Object data, OutputStream os) {
      // Data that is not an InputStream throws ClassCastException here instead of returning false.
      return copyStream((InputStream)data, os);
   }

   private static boolean copyStream(InputStream is, OutputStream os) {
      boolean success = false;
      byte[] buffer = BytePool.getInstance().getBytes();

      try {
         int count;
         // read returns -1 at end of stream, and count bytes are written each pass, so a partly
         // filled last buffer is copied correctly.
         while((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
         }

         success = true;
      } catch (IOException e) {
         // a failed copy is reported through the return value
      } finally {
         BytePool.getInstance().recycle(buffer);
      }

      return success;
   }
}
