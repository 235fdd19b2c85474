/*
 * Wraps a File in BaseUrlLoader.DataHolder, passing it to the superclass unchanged.
 */
package app.payment;

import java.io.File;

public final class FileResource extends BaseUrlLoader.DataHolder<File> {

    public FileResource(File data) {
        super(data);
    }
}
