/*
 * Decompresses a gzip stream while reporting how many compressed bytes were pulled from the
 * source. The source is wrapped first in a counting StatisticalInputStreamImpl and then in a
 * GZIPInputStream. Reads therefore return decompressed data, while getBytesRead reports the
 * compressed side. Every other operation is delegated to the GZIPInputStream.
 */
package ru.pelraro.utils.streams;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipStatisticalInputStream extends StatisticalInputStream {

    private final GZIPInputStream gzipStream;
    private final StatisticalInputStream counter;

    public GzipStatisticalInputStream(@NonNull InputStream sourceStream) throws IOException {
        counter = new StatisticalInputStreamImpl(sourceStream);
        // GZIPInputStream reads the gzip header in its constructor, so the count is already above
        // zero here, and a bad header throws IOException.
        gzipStream = new GZIPInputStream(counter);
    }

    @Override
    public long getBytesRead() {
        // GZIPInputStream fills an inflater buffer ahead of need, so this count can exceed the
        // compressed bytes behind the data returned so far.
        return counter.getBytesRead();
    }

    @Override
    public int read() throws IOException {
        return gzipStream.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return gzipStream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        return gzipStream.read(buffer, offset, count);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return gzipStream.skip(byteCount);
    }

    @Override
    public int available() throws IOException {
        return gzipStream.available();
    }

    @Override
    public void close() throws IOException {
        // Closing the gzip stream also closes the counter and, through it, the source.
        gzipStream.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        gzipStream.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        gzipStream.reset();
    }

    @Override
    public boolean markSupported() {
        return gzipStream.markSupported();
    }
}
