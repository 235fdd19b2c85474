package app.payment;

import java.io.File;

public final class FileRecyclableFactory implements Coder.Codec {
	@Override
	public NumberKeyView.Recyclable build(Object source, int width, int height) {
		// source must be a File, or the cast throws. width and height are ignored.
		File file = (File) source;
		return new FileResource(file);
	}

	@Override
	public String getId() {
		return "";
	}
}
