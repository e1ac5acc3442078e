/*
 * Factory for the commands that read and write the whole helper map in local storage.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;

public interface LocalHelpersStorage {

    Command<String, Map<String, SparseArray<Helper>>> createReadCommand();

    Command<?, Boolean> createWriteCommand(Map<String, SparseArray<Helper>> state);

}
