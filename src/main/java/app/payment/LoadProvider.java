package app.payment;

/**
 * Everything one request needs: the loader of model A into data T, the decoders and encoders of T
 * into resource Z, and the transcoder of Z into what the target shows, R.
 */
public interface LoadProvider<A, T, Z, R> extends Converter<T, Z> {
    SizedLoader<A, T> getModelLoader();

    ResourceTranscoder<Z, R> getTranscoder();
}
