/*
 * Replays pending message moves stored in the local database for one account. The constructor
 * reads the pending operations. When that read returns, they are split into newsletter-only and
 * other operations, grouped by destination folder, and one MoveAllMessageCommand is added per
 * folder and kind. Each move that ends OK records its source folder id. Once the last move has
 * returned, those ids drive ClearPendingOperationDbCmd steps that delete the stored operations,
 * and the command finishes with an OK status whatever the moves returned.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ClearPendingOperationDbCmd;
import ru.pelraro.data.cmd.database.SelectPendingOperationDbCmd;
import ru.pelraro.data.cmd.server.MoveAllMessageCommand;
import ru.pelraro.data.entities.PendingOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.utils.CollectionUtils;

/**
 * Выполняет отложенные перемещения
 */
public class ExecutePendingOperationCmd extends AuthorizedCommandImpl {

	/**
	 * Source folder ids of moves that finished with an OK status; being a list, an id reported by
	 * several moves appears, and gets a clear step, once per move.
	 */
	private final List<Long> pendingFolderIds = new ArrayList<>();

	public ExecutePendingOperationCmd(Context context, MailboxContext mailbox) {
		super(context, MailboxContextUtil.getLogin(mailbox), MailboxContextUtil.asFolderState(mailbox));
		addCommand(new SelectPendingOperationDbCmd(context, mailbox.getProfile().getLogin()));
	}

	@Override
	@Nullable
	protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executor) throws JSONException {
		// The base call runs the step first; the branches below only react to its result, choosing
		// by the step's type.
		final R result = super.onExecuteCommand(command, executor);
		if (command instanceof SelectPendingOperationDbCmd
				&& result instanceof AsyncDbHandler.CommonResponse) {
			handlePendingOperations(((AsyncDbHandler.CommonResponse<PendingOperation, List<PendingOperation>>) result).getItems());
		} else if (command instanceof MoveAllMessageCommand) {
			onMoveCompleted((MoveAllMessageCommand) command, result);
		}
		return result;
	}

	/**
	 * Example: (folder 5, a@x, newsletters), (folder 5, b@x) and (folder 7, c@x, newsletters) give
	 * two newsletter-only moves, to 5 with [a@x] and to 7 with [c@x], plus one ordinary move to 5
	 * with [b@x].
	 */
	private void handlePendingOperations(List<PendingOperation> pendingOperations) {
		final Pair<Collection<PendingOperation>, Collection<PendingOperation>> listsPair
				= splitByNewsletters(pendingOperations);

		final Collection<PendingOperation> newsletters = listsPair.first;
		final Collection<PendingOperation> filtered = listsPair.second;

		moveMessages(newsletters, true);
		moveMessages(filtered, false);
	}

	private void moveMessages(Collection<PendingOperation> operations, boolean newsOnly) {
		final Map<Long, List<String>> fromListByDestFolder = groupSendersByFolder(operations);

		for (Map.Entry<Long, List<String>> perFolder : fromListByDestFolder.entrySet()) {
			final Long destFolderId = perFolder.getKey();
			final List<String> fromList = perFolder.getValue();
			// Every move is built with the same fixed second argument, account login and folder
			// state; only the destination, the sender list and the newsletter flag vary.
			final MoveAllMessageCommand.Params params = new MoveAllMessageCommand.Params(destFolderId, 500002L, getLogin(), getFolderState());
			params.withFromList(fromList);
			if (newsOnly) {
				params.newslettersOnly();
			}
			addCommand(new MoveAllMessageCommand(getContext(), params));
		}
	}

	private Pair<Collection<PendingOperation>, Collection<PendingOperation>> splitByNewsletters(List<PendingOperation> pendingOperations) {
		return CollectionUtils.split(pendingOperations, new CollectionUtils.Selector<PendingOperation>() {
			@Override
			public boolean select(PendingOperation pendingOperation) {
				return pendingOperation.isNewslettersOnly();
			}
		});
	}

	/**
	 * Группирует список операций по id папки
	 * @param pendingOperations список операций для группировки
	 * @return {@link Map}, где ключом является id папки,
	 * а значением - список отправителей писем для перемещения
	 */
	private Map<Long, List<String>> groupSendersByFolder(Collection<PendingOperation> pendingOperations) {
		return CollectionUtils.groupBy(pendingOperations, new CollectionUtils.MapTransformer<Long, String, PendingOperation>() {
			@Override
			public String getValue(PendingOperation from) {
				return from.getSender();
			}

			@Override
			public Long getKey(PendingOperation from) {
				return from.getFolderId();
			}
		});
	}

	private <R> void onMoveCompleted(MoveAllMessageCommand moveCommand, R result) {
		// если ошибки не произошло, то можно удалить операцию
		if (ServerCommandBase.statusOK(result)) {
			final MoveAllMessageCommand.Params params = moveCommand.getParams();
			final long folderFromId = params.getFolderIdFrom();
			pendingFolderIds.add(folderFromId);
		}
		// All moves are added together, so this is true only after the final move has returned and
		// the clear steps are added once. Only ids recorded from OK moves are cleared. With no
		// pending operations no move is added and this point is never reached.
		if (!hasMoreCommands()) {
			clearPendingOperations();
		}
	}

	private void clearPendingOperations() {
		for (long folderId : pendingFolderIds) {
			final ClearPendingOperationDbCmd.Params params
					= new ClearPendingOperationDbCmd.Params(getLogin(), folderId);
			addCommand(new ClearPendingOperationDbCmd(getContext(), params));
		}
	}

	@Override
	protected void onExecutionComplete() {
		super.onExecutionComplete();
		// Set after the base completion handling, so the final status is OK regardless of how the
		// moves ended.
		setResult(new CommandStatus.OK<Object>());
	}
}
