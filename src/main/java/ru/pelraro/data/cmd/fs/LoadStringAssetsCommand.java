/*
 * Reads each named asset in full as a string through AssetsUtils on the FILE_IO executor. The
 * strings are returned in the order of the file names given as params. Files that fail to read are
 * logged and left out.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AssetsUtils;

@LogConfig(logLevel = Level.V, logTag = "LoadStringAssetsCommand")
public class LoadStringAssetsCommand extends Command<List<String>, List<String>> {

    private static final Log log = Log.getLog(LoadStringAssetsCommand.class);

    private final Context context;

    public LoadStringAssetsCommand(Context context, @NonNull List<String> filenames) {
        // The file name list is the command's params and is read back in loadStrings, so it must
        // not be null.
        super(filenames);
        this.context = context;
    }

    @Override
    @Nullable
    protected List<String> onExecute(ExecutorSelector executorSelector) {
        return loadStrings(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    @Nullable
    protected List<String> loadStrings(ExecutorSelector executorSelector) {
        List<String> filenames = getParams();
        List<String> strings = new ArrayList<>();
        // A failed file is skipped rather than padded. For example, ["a", "missing", "b"] yields
        // two strings, and positions no longer line up with names. An empty name list gives an
        // empty list, never null.
        for (String filename : filenames) {
            try {
                strings.add(AssetsUtils.readAsString(context, filename));
            } catch (IOException e) {
                log.e("Could not read asset!", e);
            }
        }
        return strings;
    }
}
