/*
 * Codec that wraps a File source in a FileResource and ignores width and height; any other source
 * throws ClassCastException.
 */
package app.payment;

import java.io.File;

public final class FileRecyclableFactory implements Codec {
	@Override
	public NumberKeyView.Recyclable decode(Object source, int width, int height) {
		File file = (File) source;
		return new FileResource(file);
	}

	@Override
	public String getId() {
		return "";
	}
}
