/*
 * Keeps the filter loading of LoadFiltersDbCommand and changes only the executor it runs on.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Loads the push filters for a sync. It runs on the sync executor, so a sync waiting for its
 * filters does not queue behind the database work the sync itself started.
 */
public class SyncLoadFiltersDbCommand extends LoadFiltersDbCommand {

    public SyncLoadFiltersDbCommand(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // Picks the executor registered under the name "SYNC" instead of the one the base class
        // would choose.
        return executorSelector.getExecutor("SYNC");
    }
}
