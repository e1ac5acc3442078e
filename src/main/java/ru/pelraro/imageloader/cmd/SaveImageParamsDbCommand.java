/*
 * Stores one ImageParameters record through ImageParametersTable.updateOrInsert, running on the
 * executor registered under "CACHE_IO". The parameters travel as the command's params, and the
 * Context is kept for the database call. The command's result is always null.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SaveImageParamsDbCommand extends Command {
    private final Context context;

    public SaveImageParamsDbCommand(ImageParameters imageParams, Context context) {
        super(imageParams);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(@NonNull ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Override
    @Nullable
    protected Object onExecute(@NonNull ExecutorSelector selector) {
        return saveParams(selector);
    }

    @Nullable
    protected Void saveParams(@NonNull final ExecutorSelector selector) {
        // updateOrInsert decides whether an existing row is updated or a new one inserted.
        ImageParametersTable.updateOrInsert(context, (ImageParameters) getParams());
        return null;
    }
}
