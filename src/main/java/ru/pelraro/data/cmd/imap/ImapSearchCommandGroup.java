/*
 * Runs a mailbox search as a sequence of commands over one IMAP session. The constructor turns the
 * MailboxSearch into a search term. With no term it clears the queue and posts an empty result;
 * with a folder filter it searches only that folder; otherwise it queues LoadFolders first. Once
 * the store is ready, a pre-search collects hits across the folders. Those hits feed an
 * ImapSearchCommand for the requested page, whose messages and total are posted as a SearchResult.
 * The folders field is written in the constructor or after LoadFolders, and it is read in
 * onStoreReady.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.SearchResult;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

class ImapSearchCommandGroup extends ImapCommandGroup {

	private final int start;

	private final int end;

	private final MailboxSearch search;

	private final ImapSearchTermBuilder termBuilder;

	/**
	 * Null until it is set from the folder filter or from the loaded folder list.
	 */
	private List<MailBoxFolder> folders;

	public ImapSearchCommandGroup(Context context, MailboxContext mailboxContext, int start, int end, MailboxSearch search) {
		super(context, MailboxContextUtil.getLogin(mailboxContext),
				MailboxContextUtil.asFolderState(mailboxContext));
		this.start = start;
		this.end = end;
		this.search = search;
		termBuilder = search.acceptVisitor(new ImapSearchTermBuilder());
		if (termBuilder.getTerm() != null) {
			if (termBuilder.hasFolder()) {
				folders = Collections.singletonList(termBuilder.getFolder());
			} else {
				// Added at the front so it runs ahead of any command already queued in the group.
				addCommandAtFront(new LoadFolders(context, mailboxContext.getProfile().getLogin()));
			}
		} else {
			removeAllCommands();
			postResult(new SearchResult(Collections.emptyList(), 0, this.search));
		}
	}

	@Override
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> commandToExecute, ExecutorSelector executorSelector) throws JSONException {
		T result = super.onExecuteCommand(commandToExecute, executorSelector);
		if (commandToExecute instanceof LoadFolders) {
			List<MailBoxFolder> loadedFolders = ((AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) result).getItems();
			// A null or empty folder list aborts the group with an error, since there would be
			// nothing to search.
			if (loadedFolders == null || loadedFolders.isEmpty()) {
				abort(new CommandStatus.ERROR());
			} else {
				folders = excludeSystemFolders(loadedFolders);
			}
		} else if (commandToExecute instanceof ImapPreSearchCommand && result instanceof CommandStatus.OK) {
			List<SearchItem> items = (List<SearchItem>) ((CommandStatus.OK) result).getData();
			ImapSearchCommand.Params params = new ImapSearchCommand.Params(start, end, items);
			addCommand(new ImapSearchCommand(getStore(), params));
		} else if (commandToExecute instanceof ImapSearchCommand && result instanceof CommandStatus.OK) {
			ImapSearchCommand.Result serverResult = (ImapSearchCommand.Result) ((CommandStatus.OK) result).getData();
			int total = serverResult.getTotal();
			postResult(new SearchResult(serverResult.getMessages(), total, search));
		}
		return result;
	}

	private void postResult(SearchResult result) {
		setResult(new CommandStatus.OK<SearchResult>(result));
	}

	private List<MailBoxFolder> excludeSystemFolders(List<MailBoxFolder> items) {
		List<MailBoxFolder> result = new ArrayList<MailBoxFolder>(items.size());
		for (MailBoxFolder item : items) {
			// leave out three special folder ids
			if (item.getId().longValue() != 950L
					&& item.getId().longValue() != 500002L
					&& item.getId().longValue() != 500009L) {
				result.add(item);
			}
		}
		return result;
	}

	@Override
	protected void onStoreReady(IMAPStore imapStore) {
		super.onStoreReady(imapStore);
		// Uses folders as set so far, either the single filter folder or the list kept after
		// LoadFolders.
		ImapPreSearchCommand.Params params = new ImapPreSearchCommand.Params(termBuilder.getTerm(), folders);
		addCommand(new ImapPreSearchCommand(params, imapStore));
	}
}
