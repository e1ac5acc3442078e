/*
 * Runs a filter update on the server and, when it succeeds, keeps the returned filter id and
 * queues a reload of the filters. The constructor queues UpdateFilterCommand after the base
 * class's own setup. onExecuteCommand then checks each sub-command's result, and filterId stays
 * null until an update has succeeded.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.AddFilterCommand;
import ru.pelraro.data.cmd.server.UpdateFilterCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class UpdateFilterCmd extends CheckFilterExistingCmd {

	private final MailboxContext mailboxContext;
	/**
	 * Null until a successful, non-cancelled UpdateFilterCommand result has been seen.
	 */
	private String filterId;

	public UpdateFilterCmd(Context context, MailboxContext mailboxContext, FilterParameters filter, String oldFilterId) {
		super(context, mailboxContext, filter, oldFilterId);
		this.mailboxContext = mailboxContext;
		addCommand(new UpdateFilterCommand(context, new UpdateFilterCommand.Params(mailboxContext, filter, oldFilterId)));
	}

	public String getFilterId() {
		return filterId;
	}

	@Override
	@CheckForNull
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector selector) throws JSONException {
		T result = super.onExecuteCommand(cmd, selector);
		// All four conditions are needed. An error status, a null result or a cancelled command
		// leaves filterId unchanged and queues no loader.
		if (cmd instanceof UpdateFilterCommand && result != null && ServerCommandBase.statusOK(result) && !isCancelled()) {
			UpdateFilterCommand updateFilterCommand = (UpdateFilterCommand) cmd;
			// The update's OK data is read as an AddFilterCommand.Result; any other type would
			// throw a ClassCastException here.
			AddFilterCommand.Result data = (AddFilterCommand.Result) updateFilterCommand.getOkData((CommandStatus.OK) result);
			filterId = data.getFilterId();
			// FiltersLoader is queued only after the update has succeeded, so filters are loaded
			// after the server has changed them.
			addCommand(new FiltersLoader(context, mailboxContext));
		}
		return result;
	}
}
