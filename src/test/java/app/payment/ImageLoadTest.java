package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bitmap pool and the GIF decoder that image loading rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoadTest {

    /** A GIF of one pixel and two frames: black for 100 ms, then white for 200 ms. */
    private static byte[] twoFrameGif() {
        int[] bytes = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 255, 255, 255,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
            0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 0x01, 0,
            0x3B};
        byte[] gif = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            gif[i] = (byte) bytes[i];
        }
        return gif;
    }

    @Test
    public void poolHandsBackAPooledBitmapOfTheAskedSizeOnce() {
        LruBitmapPool pool = new LruBitmapPool(1 << 20);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        assertTrue(pool.put(bitmap));
        assertNull(pool.get(80, 80, Bitmap.Config.ARGB_8888));
        assertSame(bitmap, pool.get(40, 40, Bitmap.Config.ARGB_8888));
        assertNull(pool.get(40, 40, Bitmap.Config.ARGB_8888));

        // An immutable bitmap cannot be drawn into again, so the pool refuses it.
        assertFalse(pool.put(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
        // When memory runs low the pool empties and frees what it held.
        assertTrue(pool.put(bitmap));
        pool.trimMemory(60);
        assertTrue(bitmap.isRecycled());
        assertNull(pool.get(40, 40, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void gifFramesAreDrawnInTurnWithTheirDelays() {
        GifHeader header = BitmapPoolFactory.parseHeader(twoFrameGif());
        assertEquals(2, header.frameCount);
        BitmapPoolFactory decoder = new BitmapPoolFactory(new BitmapPoolAdapter(new LruBitmapPool(1 << 20)));
        decoder.setData(header, twoFrameGif());
        decoder.advance();
        assertEquals(100, decoder.getDelay(decoder.currentFrame));
        assertEquals(0xFF000000, decoder.getNextFrame().getPixel(0, 0));
        decoder.advance();
        assertEquals(200, decoder.getDelay(decoder.currentFrame));
        assertEquals(0xFFFFFFFF, decoder.getNextFrame().getPixel(0, 0));
        // After the last frame the animation starts again from the first.
        decoder.advance();
        assertEquals(0xFF000000, decoder.getNextFrame().getPixel(0, 0));
    }
}
