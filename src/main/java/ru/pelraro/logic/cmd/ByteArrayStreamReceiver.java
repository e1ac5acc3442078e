/*
 * Collects received data in memory rather than in a file. finishReceive does nothing, so the
 * buffer stays in output for getInputStream to read.
 */
package ru.pelraro.logic.cmd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayStreamReceiver extends StreamReceiver {
    @Override
    protected OutputStream createOutputStream() throws IOException {
        return createBuffer();
    }

    @Override
    protected void finishReceive() {
    }

    public InputStream getInputStream() {
        // Each call copies the buffer and reads everything received so far; output must already
        // hold the buffer from createBuffer.
        return new ByteArrayInputStream(((ByteArrayOutputStream) output).toByteArray());
    }

    protected ByteArrayOutputStream createBuffer() {
        return new ByteArrayOutputStream(8192);
    }
}
