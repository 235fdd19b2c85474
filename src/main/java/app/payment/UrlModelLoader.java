package app.payment;

/**
 * The loader of animation frames: the model is the GIF decoder itself, which the frame decoder
 * asks for its current frame.
 */
public final class UrlModelLoader implements SizedLoader<BitmapPoolFactory, BitmapPoolFactory> {

    @Override
    public AssetLoaderBase.Fetcher<BitmapPoolFactory> buildLoadData(final BitmapPoolFactory model, int width, int height) {
        return new AssetLoaderBase.Fetcher<BitmapPoolFactory>() {
            @Override
            public BitmapPoolFactory loadData(int priority) {
                return model;
            }

            @Override
            public void cleanup() {
                // the decoder stays with its drawable
            }

            @Override
            public String getId() {
                return String.valueOf(model.currentFrame);
            }

            @Override
            public void cancel() {
                // nothing runs outside the decoder
            }
        };
    }
}
