/*
 * Finds a Converter for a source and target class pair in a map, and returns EmptyDataFactory's
 * instance when none is registered.
 */
package app.payment;

import java.util.HashMap;
import java.util.Map;

public final class ConverterRegistry {
	private static final TypePair lookupKey = new TypePair();
	public final Map<TypePair, Converter<?, ?>> converters = new HashMap<>();

	@SuppressWarnings("unchecked")
	public final <T, Z> Converter<T, Z> find(Class<T> sourceClass, Class<Z> targetClass) {
		Converter<T, Z> converter = null;
		// One static key object is reused for every lookup, so filling its two fields and reading
		// the map must happen together under its lock.
		synchronized (lookupKey) {
			lookupKey.sourceClass = sourceClass;
			lookupKey.targetClass = targetClass;
			converter = (Converter<T, Z>) converters.get(lookupKey);
		}
		if (converter == null) {
			return EmptyDataFactory.getInstance();
		} else {
			return converter;
		}
	}
}
