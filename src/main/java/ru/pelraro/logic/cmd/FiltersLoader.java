/*
 * Refreshes the account's mail filters and stores them with readable destination folder names.
 * FoldersLoader first makes sure folders are present locally. LoadFolders then reads them into the
 * folders cache, and only a successful read adds RequestFiltersCommand. On an OK filter response
 * each filter's destination folder id is resolved to a name from that cache, and then MergeFilters
 * writes a copy of the list to the database.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFilters;
import ru.pelraro.data.cmd.server.RequestFiltersCommand;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;

public class FiltersLoader extends DependentStatusCmd {

	/**
	 * Folders read by LoadFolders; getFolderName searches it, so it must be filled before the
	 * filter response is handled.
	 */
	private List<MailBoxFolder> folders = new ArrayList<>();

	public FiltersLoader(Context context, MailboxContext params) {
		super(context, RequestFiltersCommand.class, MailboxContextUtil.getLogin(params), MailboxContextUtil.asFolderState(params));
		// Added before LoadFolders, so that when the steps run in order the local read can see
		// folders this loader may have fetched from the server.
		addCommand(new FoldersLoader(context, params));
		addCommand(new LoadFolders(context, getLogin()));
	}

	@Nullable
	@Override
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
		final T result = super.onExecuteCommand(command, selector);
		if (command instanceof LoadFolders && DatabaseCommandBase.isSuccessful(result)) {
			final List<MailBoxFolder> registeredFolders = ((AsyncDbHandler.CommonResponse<MailBoxFolder, List<MailBoxFolder>>) result).getItems();
			// A missing item list counts as no folders, so every filter later gets a null folder
			// name.
			folders.addAll(registeredFolders == null ? Collections.<MailBoxFolder>emptyList() : registeredFolders);
			final ServerCommandEmailParams parameter = new ServerCommandEmailParams(getLogin(), getFolderState());
			addCommand(new RequestFiltersCommand(getContext(), parameter));
		} else if (command instanceof RequestFiltersCommand && ServerCommandBase.statusOK(result) && result != null) {
			final List<Filter> filters = ((CommandStatus<List<Filter>>) result).getData();
			applyFolderNames(filters);
			final MergeChunkToDb.Params<Filter> params = new MergeChunkToDb.Params<Filter>(new ArrayList<Filter>(filters), getLogin());
			addCommand(new MergeFilters(getContext(), params));
		}
		return result;
	}

	private void applyFolderNames(List<Filter> filters) {
		for (Filter filter : filters) {
			filter.setDestFolderName(getFolderName(filter.getDestFolder()));
		}
	}

	/**
	 * Linear scan by id; returns null when no cached folder has that id.
	 */
	private String getFolderName(long folderId) {
		for (MailBoxFolder folder : folders) {
			if (folder.getId() == folderId) {
				return folder.getName();
			}
		}
		return null;
	}
}
