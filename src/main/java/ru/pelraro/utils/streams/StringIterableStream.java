/*
 * Presents a sequence of strings as one continuous byte stream, joined with no separator. Each
 * string is encoded with the given charset only when the previous one is used up. buffer holds the
 * current encoded string and position the next unread byte in it, so available reports only the
 * rest of that string. loadNext refills both.
 */
package ru.pelraro.utils.streams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

public class StringIterableStream extends InputStream {

    private final Iterator<String> iterator;

    private final Charset charset;

    private byte[] buffer;

    private int position;

    public StringIterableStream(Iterable<String> collection, Charset charset) {
        iterator = collection.iterator();
        this.charset = charset;
        // Loads the first string up front so that available is correct before the first read. The
        // rest of the iterator is consumed lazily.
        loadNext();
    }

    private byte[] encode(String string) {
        return string.getBytes(charset);
    }

    // Skips empty strings; an empty buffer afterwards means end of stream
    private void loadNext() {
        String value = "";
        // A null element fails here with NullPointerException at isEmpty.
        while (iterator.hasNext() && value.isEmpty()) {
            value = iterator.next();
        }

        if (value.isEmpty()) {
            buffer = new byte[]{};
        } else {
            buffer = encode(value);
        }
        position = 0;
    }

    @Override
    public synchronized int read(byte[] dst, int offset, int count) throws IOException {
        if (dst == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || count < 0 || count > dst.length - offset) {
            throw new IndexOutOfBoundsException();
        }

        if (count == 0) {
            return 0;
        }
        // Reads stop at the end of the current string. For example, with strings "ab" and "cde",
        // read(dst, 0, 10) returns 2, and the next call returns 3.
        int canRead = Math.min(count, available());
        if (canRead <= 0) {
            return -1;
        }

        System.arraycopy(buffer, position, dst, offset, canRead);

        // canRead never exceeds available, so this holds only when the copy drained the current
        // string.
        if (canRead >= available()) {
            loadNext();
        } else {
            position += canRead;
        }

        return canRead;
    }

    @Override
    public synchronized int read() throws IOException {
        int canRead = available();
        if (canRead == 0) {
            return -1;
        }

        // More than one byte left means this is not the last byte; taking the last byte must load
        // the next string.
        if (canRead > 1) {
            return buffer[position++] & 0xFF;
        }

        int val = buffer[position] & 0xFF;
        loadNext();

        return val;
    }

    @Override
    public synchronized long skip(long byteCount) throws IOException {
        // Skips at most the rest of the current string. Example: three
        // bytes left and skip(100) returns 3.
        long readed = available();
        if (byteCount < readed) {
            // A negative request skips nothing and returns 0.
            readed = Math.max(byteCount, 0);
            position += (int) readed;
            return readed;
        }
        // A request of at least the remaining bytes drops the rest of the string by loading the
        // next one.
        loadNext();
        return readed;
    }

    @Override
    public synchronized int available() throws IOException {
        // Zero only at end of stream, because loadNext runs as soon as a string is used up and
        // never keeps an empty one.
        return buffer.length - position;
    }
}
