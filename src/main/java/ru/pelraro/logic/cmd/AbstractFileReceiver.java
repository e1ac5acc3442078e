/*
 * Streams received data into a file that subclasses supply through getFile, opening it with a
 * FileOutputStream when output is created. finishReceive closes and clears that stream.
 * onReceiveCleanup deletes the file and logs a warning instead of throwing when deletion fails.
 */
package ru.pelraro.logic.cmd;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AbstractFileReceiver")
public abstract class AbstractFileReceiver extends StreamReceiver {

    @Override
    protected OutputStream createOutputStream() throws IOException {
        return createFileStream();
    }

    @NonNull
    public abstract File getFile();

    /**
     * Returns false both for a missing file and for an empty one, because the file must exist and
     * have a positive length.
     */
    public boolean hasContent() {
        final File file = getFile();
        return file.exists() && (file.length() > 0);
    }

    @Override
    protected void finishReceive() {
        // Locked on this so that concurrent finish calls close the stream only once; clearing
        // output makes any repeat call do nothing.
        synchronized (this) {
            if (output != null) {
                try {
                    ((FileOutputStream) output).close();
                } catch (IOException e) {
                    Log.getLog(this).d("error closing stream", e);
                }
                output = null;
            }
        }
    }

    @Override
    protected void onReceiveCleanup() {
        deleteFile();
    }

    private void deleteFile() {
        File file = getFile();
        if (!file.delete()) {
            Log.getLog(this).w("Cannot delete file " + file);
        }
    }

    protected FileOutputStream createFileStream() throws IOException {
        return new FileOutputStream(getFile());
    }
}
