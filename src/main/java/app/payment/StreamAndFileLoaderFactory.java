/*
 * Supplies GIF handling as a Converter from InputStream to GifDrawable. The two-argument
 * constructor builds four components from one context and pool, and the four getters return them:
 * a stream decoder, a cache decoder for files, an encoder for the source stream and an encoder for
 * the decoded drawable. The nested BitmapTransformer adapts a Bitmap transformation to GifDrawable
 * by transforming one bitmap held in the drawable's state.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

public final class StreamAndFileLoaderFactory implements Converter<InputStream, GifDrawable> {
    private StreamLoader streamLoader;
    private FileDataFetcher fileDataFetcher;
    private FileModelLoader<GifDrawable> fileModelLoader;
    private StreamDataFetcher streamDataFetcher;

    /**
     * Leaves all four components null, so every getter returns null for an instance made this way.
     */
    public StreamAndFileLoaderFactory() {
        super();
    }

    public StreamAndFileLoaderFactory(final Context context, final BitmapPool pool) {
        this();
        streamLoader = new StreamLoader(context, pool);
        // The file decoder is built on the same streamLoader instance that getSourceDecoder
        // returns.
        fileModelLoader = new FileModelLoader<GifDrawable>(streamLoader);
        fileDataFetcher = new FileDataFetcher(pool);
        streamDataFetcher = new StreamDataFetcher();
    }

    @Override
    public final Codec<File, GifDrawable> getCacheDecoder() {
        return fileModelLoader;
    }

    @Override
    public final Codec<InputStream, GifDrawable> getSourceDecoder() {
        return streamLoader;
    }

    @Override
    public final StreamEncoder<InputStream> getSourceEncoder() {
        return streamDataFetcher;
    }

    @Override
    public final StreamEncoder<GifDrawable> getEncoder() {
        return fileDataFetcher;
    }

    public static final class BitmapTransformer implements AssetLoaderBase.TransformationFactory<GifDrawable> {
        private AssetLoaderBase.TransformationFactory<Bitmap> wrappedFactory;

        public static final int item_touch_helper_previous_elevation
                = android.support.design.R.id.item_touch_helper_previous_elevation;

        public static final int sectioning_adapter_tag_key_view_viewholder
                = R.id.sectioning_adapter_tag_key_view_viewholder;

        private BitmapPool config;

        public BitmapTransformer() {
            super();
        }

        public BitmapTransformer(final AssetLoaderBase.TransformationFactory<Bitmap> factory, final BitmapPool pool) {
            this();
            wrappedFactory = factory;
            config = pool;
        }

        @Override
        public final NumberKeyView.Recyclable<GifDrawable> transform(final NumberKeyView.Recyclable<GifDrawable> resource, final int outWidth, final int outHeight) {
            final GifDrawable gifDrawable = resource.get();
            final Bitmap firstFrame = resource.get().state.frameInfo;
            final BaseUrlLoader.ImageDecoderInput imageDecoderInput = new BaseUrlLoader.ImageDecoderInput(firstFrame, this.config);
            final NumberKeyView.Recyclable<Bitmap> bitmapResource = wrappedFactory.transform(imageDecoderInput, outWidth, outHeight);
            final Bitmap newBitmap = bitmapResource.get();
            // When the wrapped factory hands back an equal bitmap, the original resource is
            // returned and no new drawable is built.
            if (!newBitmap.equals(firstFrame)) {
                return new GifDrawableResource(new GifDrawable(gifDrawable, newBitmap, wrappedFactory));
            }
            return resource;
        }

        @Override
        public final String getId() {
            // Reuses the wrapped factory's id, so this transformer is identified the same way as
            // the Bitmap transformation it wraps.
            return wrappedFactory.getId();
        }
    }
}
