package app.payment;

/**
 * Supplies a Resources2.StyleKey.
 */
public interface RowProvider
{
  Resources2.StyleKey get();
}
