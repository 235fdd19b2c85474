package app.payment;

import android.os.ParcelFileDescriptor;

/**
 * A model loader whose data is a file descriptor.
 */
public interface DescriptorLoader<T> extends SizedLoader<T, ParcelFileDescriptor> {
}
