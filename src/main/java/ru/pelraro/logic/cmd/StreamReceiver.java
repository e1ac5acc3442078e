/*
 * Copies an InputStream into an OutputStream that a subclass supplies, in 16384-byte chunks, and
 * reports the running byte total through onProgress. abort may be called from another thread. It
 * sets a volatile flag and closes the output under the same lock that guards creating and writing
 * the stream, which stops the copy loop. Subclasses supply createOutputStream and finishReceive
 * and may override the cleanup hooks. finishReceive runs after both success and failure, while
 * onError runs only on failure.
 */
package ru.pelraro.logic.cmd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.util.log.Log;

public abstract class StreamReceiver<T extends OutputStream> {
    private static final Log LOG = Log.getLog(StreamReceiver.class);

    protected T output;
    private volatile boolean aborted;
    private volatile boolean written;
    private IOException writeError;

    /**
     * On any failure, finishReceive and then onError run before the same exception is rethrown to
     * the caller.
     */
    public void receive(InputStream input) throws IOException {
        try {
            synchronized (this) {
                output = createOutputStream();
            }
            copyStream(input);
        } catch (Throwable e) {
            finishReceive();
            onError();
            throw e;
        }
        finishReceive();
    }

    public void abort() {
        LOG.d("Abort file receive");
        synchronized (this) {
            aborted = true;
            // The output is still null when abort comes before receive has created it; in that
            // case only the flag and onAborted take effect.
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            onAborted();
        }
    }

    protected abstract void finishReceive();

    protected abstract T createOutputStream() throws IOException;

    protected void onAborted() {
        onReceiveCleanup();
    }

    protected void onReceiveCleanup() {
        //Nothing to do
    }

    protected void onError() {
        onReceiveCleanup();
    }

    private void copyStream(InputStream input) throws IOException {
        final byte[] bytes = new byte[16384];
        long totalCount = 0;
        int count;
        writeError = null;

        // read returns -1 at end of stream, and the loop also stops on a read of 0 bytes or once
        // aborted is set.
        do {
            count = input.read(bytes, 0, 16384);
            if (count >= 0) {
                totalCount += count;
                writeChunk(count, totalCount, bytes);
                // writeChunk records a write failure instead of throwing it, so the failure is
                // checked and rethrown here after each chunk.
                if (writeError != null) {
                    throw writeError;
                }
            }
        } while (!aborted && count > 0);
    }

    private void writeChunk(int count, long totalCount, byte[] bytes) {
        try {
            synchronized (this) {
                output.write(bytes, 0, count);
            }
            // Gets the running total. For example, reads of 16384 and then 100 bytes give calls
            // with 16384 and then 16484.
            onProgress(totalCount);
            // This reflects only the last chunk: true after a successful write and false after a
            // failed one.
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
            // A write that fails after abort has closed the stream is not recorded, so an abort
            // ends the copy without an IOException.
            if (!aborted) {
                writeError = e;
            }
        }
    }

    protected void onProgress(long current) {
        //Nothing to do
    }

    public boolean hasWritten() {
        synchronized (this) {
            return written;
        }
    }
}
