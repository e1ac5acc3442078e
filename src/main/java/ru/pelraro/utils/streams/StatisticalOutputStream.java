/*
 * Forwards writes to a target stream and keeps a running count of the bytes written through it.
 * flush and close pass straight through.
 */
package ru.pelraro.utils.streams;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

public class StatisticalOutputStream extends OutputStream {

    @NonNull
    private final OutputStream target;

    private long count;

    public StatisticalOutputStream(@NonNull OutputStream target) {
        this.target = target;
        this.count = 0;
    }

    public long getBytesWritten() {
        return count;
    }

    @Override
    public void write(int oneByte) throws IOException {
        target.write(oneByte);
        // The count rises only after target.write returns, so a write that throws adds nothing.
        count++;
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        target.write(buffer);
        count += buffer.length;
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
        target.write(buffer, offset, count);
        // The parameter shadows the field, hence this.count. For example, write(buf, 2, 5) adds 5.
        this.count += count;
    }

    @Override
    public void close() throws IOException {
        target.close();
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }
}
