/*
 * A command with no params that asks the located ShortcutUpdater to refresh app shortcuts. It runs
 * on the executor named "SYNC".
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.ShortcutUpdater;
import ru.pelraro.utils.Locator;

public class UpdateMailToMyselfShortcut extends Command {

	private final Context context;

	@Override
	@Nullable
	protected Object onExecute(ExecutorSelector executorSelector) {
		return executeUpdate(executorSelector);
	}

	public UpdateMailToMyselfShortcut(Context context) {
		// No params are passed to the base command. All state is the context.
		super(null);
		this.context = context;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
		// Runs on the executor registered as "SYNC" in the selector, not on the default executor.
		return executorSelector.getExecutor("SYNC");
	}

	@Nullable
	protected Void executeUpdate(ExecutorSelector executorSelector) {
		Locator.from(context).locate(ShortcutUpdater.class).updateShortcuts();
		// Always returns null, so the command produces no status object.
		return null;
	}
}
