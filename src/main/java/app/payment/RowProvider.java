package app.payment;

/**
 * Supplies a BitmapDrawableTranscoder.StyleKey.
 */
public interface RowProvider
{
  BitmapDrawableTranscoder.StyleKey get();
}
