/*
 * Turns an input of type T and two ints into an AssetLoaderBase.Fetcher.
 */
package app.payment;

public interface SizedLoader<T, Y> {

  public abstract AssetLoaderBase.Fetcher<Y> buildLoadData(T i, int l, int cueFilter);

}
