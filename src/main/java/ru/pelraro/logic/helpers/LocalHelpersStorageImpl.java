/*
 * Creates disk read and write commands that all target one file named "helpers" in the app's
 * private files directory; each call returns a new command.
 */
package ru.pelraro.logic.helpers;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;

public class LocalHelpersStorageImpl implements LocalHelpersStorage {

    private final String filePath;

    public LocalHelpersStorageImpl(Context context) {
        // The path is computed once, so every write replaces the file that later reads parse.
        filePath = context.getFilesDir().getAbsolutePath() + File.separator + "helpers";
    }

    @Override
    public Command<String, Map<String, SparseArray<Helper>>> createReadCommand() {
        return new ReadHelpersFromDiskCommand(filePath);
    }

    @Override
    public Command<?, Boolean> createWriteCommand(Map<String, SparseArray<Helper>> state) {
        return new UpdateHelpersOnDiskCommand(state, filePath);
    }
}
