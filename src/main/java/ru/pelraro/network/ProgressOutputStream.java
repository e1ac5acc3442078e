/*
 * Output stream wrapper that counts the bytes written and reports each write to an optional
 * listener. Before every write it checks whether the connection was aborted. The constructor sends
 * an initial report of zero bytes. Writes made through FilterOutputStream's write(byte[]) end in
 * the three-argument write, so they are counted too.
 */
package ru.pelraro.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {

	private final ProgressUpdatable progressListener;

	private final ClosableConnection connection;

	private final long totalBytes;

	private long bytesWritten = 0;

	public interface ClosableConnection {
		void abort();
		boolean isAborted();
	}
	
	public ProgressOutputStream(ClosableConnection connection, ProgressUpdatable progressListener, OutputStream out, long totalBytes) {
		super(out);
		this.totalBytes = totalBytes;
		this.connection = connection;
		this.progressListener = progressListener;
		if (this.progressListener != null) {
			this.progressListener.onProgress(0, 0, this.totalBytes);
		}
	}

	@Override
	public void write(byte buffer[], int offset, int count) throws IOException {
		// Once the connection is aborted, data is neither passed on nor counted and no exception
		// is thrown; abort is called again on each later write.
		if (connection.isAborted()) {
			connection.abort();
		} else {
			out.write(buffer, offset, count);
			bytesWritten += count;
			if (progressListener != null) {
				progressListener.onProgress(count, bytesWritten, totalBytes);
			}
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		if (connection.isAborted()) {
			connection.abort();
		} else {
			out.write(oneByte);
			bytesWritten++;
			if (progressListener != null) {
				progressListener.onProgress(1, bytesWritten, totalBytes);
			}
		}
	}

}
