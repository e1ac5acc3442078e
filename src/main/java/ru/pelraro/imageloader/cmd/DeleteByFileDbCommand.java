/*
 * Deletes image-parameter rows whose _data column equals a given string key, on the CACHE_IO
 * executor. The provider's delete count is returned as the command result.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class DeleteByFileDbCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return deleteByFile(executorSelector);
    }

    public DeleteByFileDbCommand(Context context, String key) {
        super(key);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected Integer deleteByFile(ExecutorSelector selector) {
        // The key is bound as a selection argument rather than concatenated into the clause, so
        // any characters in it are matched literally.
        return ImageParametersTable.getProvider(context).deleteBySelection("_data" + " = ?", new String[] { (String) getParams() });
    }

}
