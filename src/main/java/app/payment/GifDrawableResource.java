/*
 * Wraps a GifDrawable as a cached resource. The reported size is the GIF data length plus
 * ImageCacheCleaner.sizeOf of its frame info, and recycling halts playback and returns frame
 * memory.
 */
package app.payment;

public final class GifDrawableResource extends BaseResource<GifDrawable> {
    public GifDrawableResource(final GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    @Override
    public final int getSize() {
        return drawable.state.data.length + ImageCacheCleaner.sizeOf(drawable.state.frameInfo);
    }

    @Override
    public final void recycle() {
        // Playback is stopped and the drawable marked recycled before its frame is released to the
        // pool and the displayed frame is cleared and dropped.
        drawable.stop();
        drawable.isRecycled = true;
        drawable.state.bitmapPool.release(drawable.state.frameInfo);
        drawable.decoderState.running = false;
        if (drawable.decoderState.displayedFrame != null) {
            BitmapUtil.clear(drawable.decoderState.displayedFrame);
            drawable.decoderState.displayedFrame = null;
        }
        drawable.decoderState.isWaiting = true;
        drawable.decoderState.running = false;
    }
}
