/*
 * Abstract base for commands that read a UTF-8 text file from the path given as params, on the
 * FILE_IO executor, and convert it with the subclass's parseContent. A missing file, a read error
 * or an empty file all give a null result without calling parseContent. Subclasses only supply the
 * parsing step.
 */
package ru.pelraro.data.cmd.fs;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReadFileCommand")
public abstract class ReadFileCommand<R> extends Command<String, R> {

    private final static Log log = Log.getLog(ReadFileCommand.class);

    public ReadFileCommand(String path) {
        super(path);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    @Override
    protected R onExecute(ExecutorSelector executorSelector) {
        String contents = readFileContent();
        R result = null;
        // An empty file reads as "", so parseContent is called only with at least one line of
        // text.
        if (!TextUtils.isEmpty(contents)) {
            result = parseContent(contents);
        }
        return result;
    }

    @Nullable
    private String readFileContent() {

        String content = null;

        FileInputStream fis = null;

        try {
            File f = new File(getParams());
            // A missing file returns null quietly; only real read failures are logged.
            if (!f.exists()) {
                return null;
            }
            fis = new FileInputStream(f);
            content = readStream(fis);
        } catch (IOException e) {
            log.e("Unable to read file from disk", e);
            content = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    log.e("Unable to close input stream", e);
                }
            }
        }

        return content;
    }

    /**
     * Appends "\n" after every line, so line endings are normalized and a trailing newline is
     * always added. For example, "a\r\nb" becomes "a\nb\n". Closing the reader also closes the
     * given stream.
     */
    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Receives the non-empty file text with '\n' line ends; returning null becomes the command's
     * result.
     */
    @Nullable
    protected abstract R parseContent(String contents);
}
