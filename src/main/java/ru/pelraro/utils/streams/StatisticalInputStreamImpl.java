/*
 * Passes reads through to a source stream while counting the bytes actually delivered. Bytes
 * returned by the read methods and bytes skipped are added to a running total. End of stream and
 * zero-length results leave the total unchanged. mark, reset, available and close are forwarded
 * without touching the count.
 */
package ru.pelraro.utils.streams;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class StatisticalInputStreamImpl extends StatisticalInputStream {

    @NonNull
    private final InputStream mSourceStream;
    /**
     * Total of bytes read or skipped since construction.
     */
    private long mCounter = 0;

    public StatisticalInputStreamImpl(@NonNull InputStream sourceStream) {
        mSourceStream = sourceStream;
    }

    @Override
    public long getBytesRead() {
        return mCounter;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        int readCount = mSourceStream.read(buffer);
        // A -1 at end of stream must not lower the total; for example, reads returning 8 and then
        // -1 leave the count at 8.
        if (readCount > 0) {
            mCounter += readCount;
        }
        return readCount;
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int readCount = mSourceStream.read(buffer, byteOffset, byteCount);
        if (readCount > 0) {
            mCounter += readCount;
        }
        return readCount;
    }

    @Override
    public int read() throws IOException {
        int value = mSourceStream.read();
        if (value >= 0) {
            mCounter++;
        }
        return value;
    }

    @Override
    public synchronized void reset() throws IOException {
        // After reset the source replays bytes, and they are counted again: mark, read 4, reset,
        // read 4 gives 8.
        mSourceStream.reset();
    }

    @Override
    public void close() throws IOException {
        mSourceStream.close();
    }

    @Override
    public int available() throws IOException {
        return mSourceStream.available();
    }

    @Override
    public boolean markSupported() {
        return mSourceStream.markSupported();
    }

    @Override
    public void mark(int readLimit) {
        mSourceStream.mark(readLimit);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = mSourceStream.skip(byteCount);
        // skip may return zero, and only a positive result is added.
        if (skipped > 0) {
            mCounter += skipped;
        }
        return skipped;
    }
}
