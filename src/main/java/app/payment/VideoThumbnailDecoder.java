/*
 * Implements ResourceDecoder for ParcelFileDescriptor input, but it only holds a factory and a
 * frame option and returns a fixed id. The public constructor shares one static DefaultFactory
 * across instances, and frameOption starts at -1.
 */
package app.payment;

import android.os.ParcelFileDescriptor;

public final class VideoThumbnailDecoder implements ResourceDecoder<ParcelFileDescriptor> {
    private DefaultFactory factory;
    private static final DefaultFactory defaultFactory = new DefaultFactory();
    public int frameOption;

    @Override
    public final String getId() {
        return "VideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
    }

    private VideoThumbnailDecoder(DefaultFactory defaultFactory) {
        this.factory = defaultFactory;
        this.frameOption = -1;
    }

    public VideoThumbnailDecoder() {
        this(defaultFactory);
    }

    public static final class DefaultFactory {
        DefaultFactory() {

        }
    }
}
