/*
 * Output sinks, in memory or backed by a file, that are turned into an InputStream over what was
 * written once filling is done. The base class keeps a closed flag, so close and flush do nothing
 * after the first close. Each subclass forwards writes to its own target and closes or flushes
 * that target before calling up. toInputStream flushes and closes the sink, so all writing must be
 * done before it is called. Default reads back its byte buffer, while Persistent writes through a
 * buffered file stream and reopens the file for reading.
 */
package ru.pelraro.utils.streams;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract public class AbstractByteArrayOutputStreamWrapper extends OutputStream implements ByteArrayOutputStreamWrapper {

    /**
     * Read and written only inside synchronized methods, so it is guarded by this object's
     * monitor.
     */
    private boolean mClosed;

    public synchronized boolean isClosed() {
        return mClosed;
    }

    @Override
    public synchronized void close() throws IOException
    {
        if (isClosed()) {
            return;
        }
        // Set before super.close so that any later close or flush returns early.
        mClosed = true;
        super.close();
    }

    @Override
    public synchronized void flush() throws IOException {
        if (isClosed()) {
            return;
        }
        super.flush();
    }

    public static class Default extends AbstractByteArrayOutputStreamWrapper
    {
        /**
         * When the caller supplies this buffer, the same object is kept, so the caller also sees
         * every write.
         */
        private final ByteArrayOutputStream mBuffer;

        public Default(ByteArrayOutputStream buffer)
        {
            super();
            mBuffer = buffer;
        }

        public Default()
        {
            // Starts at capacity zero, and ByteArrayOutputStream grows as bytes arrive.
            this(new ByteArrayOutputStream(0));
        }

        @Override
        public synchronized void write(int oneByte) throws IOException {
            mBuffer.write(oneByte);
        }

        @Override
        public synchronized void write(@NonNull byte[] buffer) throws IOException {
            mBuffer.write(buffer);
        }

        @Override
        public synchronized void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
            mBuffer.write(buffer, offset, count);
        }

        @Override
        public synchronized void close() throws IOException
        {
            if (isClosed()) {
                return;
            }

            mBuffer.close();
            super.close();
        }

        @Override
        public synchronized void flush() throws IOException {
            if (isClosed()) {
                return;
            }

            mBuffer.flush();
            super.flush();
        }

        @Override
        public synchronized InputStream toInputStream() {
            // A failure is logged through the interface's shared log, and the bytes gathered so
            // far are still returned.
            try {
                flush();
                close();
            } catch (IOException e) {
                log.e("error", e);
            }
            // Still works after close, since closing a ByteArrayOutputStream leaves its contents
            // readable. Repeated calls each return a fresh copy.
            return new ByteArrayInputStream(mBuffer.toByteArray());
        }
    }

    public static final class Persistent extends AbstractByteArrayOutputStreamWrapper
    {
        @NonNull
        private final File mSrcFile;
        private final OutputStream mOutputStream;

        public Persistent(@NonNull File file) throws FileNotFoundException {
            mSrcFile = file;
            // Opening a FileOutputStream creates or truncates the file, and throws
            // FileNotFoundException when it cannot be opened.
            mOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        }

        @Override
        public synchronized void write(int oneByte) throws IOException {
            mOutputStream.write(oneByte);
        }

        @Override
        public synchronized void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
            mOutputStream.write(buffer, offset, count);
        }

        @Override
        public synchronized void write(@NonNull byte[] buffer) throws IOException {
            mOutputStream.write(buffer);
        }

        @Override
        public synchronized void close() throws IOException {
            if (isClosed()) {
                return;
            }
            mOutputStream.close();
            super.close();
        }

        @Override
        public synchronized void flush() throws IOException {
            if (isClosed()) {
                return;
            }
            mOutputStream.flush();
            super.flush();
        }

        @Override
        public synchronized InputStream toInputStream() throws IOException {
            // Flushing and then closing pushes the BufferedOutputStream's pending bytes into the
            // file before it is reopened. A second call finds the sink closed and just reopens the
            // file. The caller owns the returned stream.
            flush();
            close();
            return new BufferedInputStream(new FileInputStream(mSrcFile));
        }

        @Override
        public String toString() {
            return "PersistentByteArrayOutputStream{" +
                    "mSrcFile=" + mSrcFile +
                    '}';
        }

        @NonNull
        public File getFile()
        {
            return mSrcFile;
        }
    }
}
