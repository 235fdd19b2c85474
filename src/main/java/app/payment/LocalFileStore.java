/*
 * Contract for a local file store that writes bytes or text, lists all or pending files, checks
 * count and size limits, and deletes files.
 */
package app.payment;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface LocalFileStore {
	int getCount();

	boolean isEnabled();

	boolean checkLimit(int count, int size);

	List<File> getFiles();
	List<File> getPendingFiles();

	void writeBytes(byte[] buffer) throws IOException;

	void writeText(String message) throws IOException;

	void deleteFiles(List<File> files);
	void clearAll();
}
