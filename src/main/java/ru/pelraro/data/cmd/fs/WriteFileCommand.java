/*
 * Writes text produced by a subclass to a file path on the "FILE_IO" executor and returns whether
 * it succeeded. onExecute calls writeContent, which asks provideContent for text built from the
 * stored Params data and writes it only when that text is non-empty. The bytes go as UTF-8 into a
 * sibling file named path plus "temp", which is closed and then renamed onto the target path, so
 * the command's result is the outcome of that rename. Params carries the path and data and
 * compares them by value.
 */
package ru.pelraro.data.cmd.fs;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "WriteFileCommand")
public abstract class WriteFileCommand<P> extends Command {

    private static final Log log = Log.getLog(WriteFileCommand.class);

    public WriteFileCommand(String path, P data) {
        super(new Params<>(path, data));
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("FILE_IO");
    }

    /**
     * Subclasses turn the data into file text; returning null or "" makes the command return false
     * without touching the disk.
     */
    @Nullable
    protected abstract String provideContent(P data);

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return writeContent(selector);
    }

    protected Boolean writeContent(ExecutorSelector selector) {
        // The constructor always stores a Params, so this cast reads back the path and data given
        // there.
        String content = provideContent(((Params<P>) getParams()).getData());
        if (!TextUtils.isEmpty(content)) {
            return writeToFile(content);
        }
        return false;
    }

    private boolean writeToFile(String content) {
        FileOutputStream outputStream = null;
        try {
            // write into a temporary file first, then move it over the target
            File temp = new File(((Params<P>) getParams()).getPath() + "temp");
            outputStream = new FileOutputStream(temp);
            outputStream.write(content.getBytes("UTF-8"));
            // The stream is closed before the rename so the temp file is complete and released
            // when it takes the target name.
            outputStream.close();
            return temp.renameTo(new File(((Params<P>) getParams()).getPath()));
        } catch (IOException e) {
            log.e("Error while updating configuration", e);
            return false;
        } finally {
            // Also reached when write throws, in which case the explicit close above was skipped.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.e("Error while closing configuration file stream", e);
                }
            }
        }
    }

    public static class Params<P> {
        private final String path;
        private final P data;

        public Params(String path, P data) {
            this.path = path;
            this.data = data;
        }

        public String getPath() {
            return path;
        }

        public P getData() {
            return data;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof accepts a Params with any type argument; equality then compares path and
            // data, and two nulls count as equal.
            if (!(o instanceof Params)) return false;

            Params<?> params = (Params<?>) o;

            if (path != null ? !path.equals(params.path) : params.path != null) return false;
            return data != null ? data.equals(params.data) : params.data == null;
        }

        @Override
        public int hashCode() {
            int result = path != null ? path.hashCode() : 0;
            result = 31 * result + (data != null ? data.hashCode() : 0);
            return result;
        }
    }
}
