/*
 * Pairs an input stream with a parcel file descriptor in one holder whose fields cannot be
 * reassigned; the constructor checks neither for null.
 */
package app.payment;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class StreamDescriptorHolder {
    public final InputStream stream;
    public final ParcelFileDescriptor descriptor;
	
	public StreamDescriptorHolder(final InputStream stream, final ParcelFileDescriptor descriptor) {
		this.stream = stream;
		this.descriptor = descriptor;
	}
}
