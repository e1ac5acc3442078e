/*
 * Counts the bytes written to it without storing them: a single-byte write adds one, an array
 * write adds its length once the range is checked, and both getters return the same running total.
 */
package ru.pelraro.utils.streams;

import androidx.annotation.NonNull;

import java.io.OutputStream;

/**
 * Discards everything written to it and only counts the bytes, to measure the size of some
 * output without keeping it.
 */
public class ByteCountingOutputStream extends OutputStream {

    private long count;

    @Override
    public void write(int oneByte) {
        count++;
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int length) {
        // Rejects a range that falls outside the buffer, so a bad call throws instead of being
        // counted; for example, offset 2 with length 5 on a 6-byte buffer fails.
        if (offset < 0 || length < 0 || offset + length > buffer.length) {
            throw new IndexOutOfBoundsException("offset=" + offset + ", length=" + length + ", size=" + buffer.length);
        }
        count += length;
    }

    public long getCount() {
        return count;
    }

    public long getByteCount() {
        return count;
    }
}
