/*
 * Downloads a message's attachments to local files as one IMAP command group and reports a single
 * running byte count across all downloads. A database lookup of the message content runs first and
 * records the sender. Once the store is ready, one load command per entry is queued, and this
 * group observes each one's progress. The results are collected as local-file entries, and the
 * group's result is set when the command created last completes.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.serverapi.FolderState;

class RefreshAttachmentsCommandGroup extends ImapCommandGroup
		implements ProgressListener<AttachRequest.ProgressData>, ProgressObservable<ProgressData> {

	private final Context context;
	private final String login;
	private final List<MailAttacheEntry> entries;
	private final ImapValuesConverter converter = new ImapValuesConverter();
	private String sender;
	private final List<MailAttacheEntry> resultEntries = new ArrayList<>();
	private final ProgressObservable<ProgressData> progressDelegate = new ProgressObservableDelegate<>();
	private String currentFullName;
	private long currentAttachSize;
	/**
	 * Used to decide when every download is done; it holds the command for the final entry in
	 * entries.
	 */
	private Command<?, ?> lastAttachCommand;
	/**
	 * Maps each load command back to its entry, for the file name shown in progress and for
	 * building the result entry.
	 */
	private Map<Command<?, ?>, MailAttacheEntry> commandEntries = new HashMap<>();

	public RefreshAttachmentsCommandGroup(Context context, List<MailAttacheEntry> entries,
										  String messageId, String login, FolderState folderState) {
		super(context, login, folderState);
		this.context = context;
		this.entries = entries;
		this.login = login;
		// With nothing to fetch, the group finishes at once with an empty OK list and runs no
		// commands.
		if (messageId == null || entries.isEmpty()) {
			removeAllCommands();
			setResult(new CommandStatus.OK<>(Collections.<MailAttacheEntry>emptyList()));
		} else {
			// Put at the front so the message lookup runs ahead of commands added later.
			addCommandAtFront(new SelectMailContent(this.context, new SelectMailContent.Params(messageId, login)));
		}
	}

	@Override
	protected void onStoreReady(IMAPStore imapStore) {
		super.onStoreReady(imapStore);
		for (MailAttacheEntry entry : entries) {
			addCommand(createLoadCommand(entry, imapStore));
		}
	}

	private Command<?, ?> createLoadCommand(MailAttacheEntry entry, IMAPStore imapStore) {
		ImapMessageId messageId = converter.parsePartId(entry.getPartId()).getMessageId();
		// Takes the value of sender current at this moment, which handleSelectResponse fills from
		// the looked-up message.
		ImapLoadAttachCommand.Params params = new ImapLoadAttachCommand.Params(sender, converter.toMessageKey(messageId), entry);
		ImapLoadAttachCommand command = new ImapLoadAttachCommand(context, params, imapStore, login);
		command.addObserver(this);
		lastAttachCommand = command;
		commandEntries.put(command, entry);
		return command;
	}

	@Override
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executor) throws JSONException {
		boolean isAttachCommand = command instanceof ImapLoadAttachCommand;
		if (isAttachCommand) {
			// Records the name before the command runs, so progress reports raised during the
			// download carry this attachment's name.
			MailAttacheEntry entry = commandEntries.get(command);
			currentFullName = entry.getFullName();
		}
		T status = super.onExecuteCommand(command, executor);
		// Both casts assume the status types these command classes return.
		if (command instanceof SelectMailContent) {
			//noinspection unchecked
			handleSelectResponse(status, (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) status);
		} else if (isAttachCommand) {
			//noinspection unchecked
			handleAttachResult(command, status, (CommandStatus<AttachRequest.Result>) status);
		}
		return status;
	}

	private <T> void handleAttachResult(Command<?, T> command, T status, CommandStatus<AttachRequest.Result> status1) {
		if (status instanceof CommandStatus.OK) {
			File file = status1.getData().getFile();
			MailAttacheEntry entry = commandEntries.get(command);
			MailAttacheEntryLocalFile newAttach = new MailAttacheEntryLocalFile(
					file.length(), entry.getFullName(), file.getAbsolutePath(), file.toURI().toString(), entry.getCid());
			resultEntries.add(newAttach);
			ImapLoadAttachCommand loadCmd = (ImapLoadAttachCommand) command;
			ImapLoadAttachCommand.Params params = loadCmd.getParams();
			// Adds the completed attachment's size to the base for later progress reports; the
			// first download counts from zero.
			currentAttachSize += params.getAttach().getFileSizeInBytes();
			// Only the last-created command finishes the group, and the result holds every entry
			// collected up to then. Any failed download aborts the group instead.
			if (command == lastAttachCommand) {
				setResult(new CommandStatus.OK<List<MailAttacheEntry>>(resultEntries));
			}
		} else {
			abort(status1);
		}
	}

	private <T> void handleSelectResponse(T status, AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response) {
		// A missing response, an exception, or no matching message aborts the group, and sender is
		// never set.
		if (response == null || response.hasException() || response.getItem() == null) {
			abort(new CommandStatus.ERROR<T>(status));
		} else {
			sender = response.getItem().getFrom();
		}
	}

	@Override
	public void notifyObservers(ProgressData args) {
		notifyProgressObservers(args);
	}

	@Override
	public void updateProgress(AttachRequest.ProgressData progress) {
		handleAttachProgress(progress);
	}

	@Override
	public void addObserver(ProgressListener<ProgressData> observer) {
		progressDelegate.addObserver(observer);
	}

	@Override
	public void removeObserver(ProgressListener<ProgressData> observer) {
		progressDelegate.removeObserver(observer);
	}

	@Override
	public List<ProgressListener<ProgressData>> getObservers() {
		return progressDelegate.getObservers();
	}

	public void notifyProgressObservers(ProgressData args) {
		progressDelegate.notifyObservers(args);
	}

	/**
	 * Adds the in-flight bytes to the sizes of attachments already finished. For example, after a
	 * 1000-byte file, 300 bytes into the next one reports 1300.
	 */
	public void handleAttachProgress(AttachRequest.ProgressData progress) {
		long coveredBytes = currentAttachSize + progress.getBytes();
		ProgressData progressData = new ProgressData(coveredBytes, currentFullName);
		notifyProgressObservers(progressData);
	}

}
