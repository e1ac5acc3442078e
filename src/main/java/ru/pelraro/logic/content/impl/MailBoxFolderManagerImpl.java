/*
 * Edits a list of mailbox folders. Each mark or move operation points the access checker at the
 * data manager's current mailbox context and, for moves, adds the target folder to the check. It
 * then builds a sync action command from the folder list and submits it through executeWithUndo,
 * which verifies access first and then attaches an undo-prepared listener to the returned
 * Undoable. Marking uses the folder mark action. Every kind of move shares the folder move action
 * built by buildMoveCommand.
 */
package ru.pelraro.logic.content.impl;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.cmd.database.folders.mark.UpdateFolderMarkParams;
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.JustUndoPreparedListener;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.MailBoxFolderManager;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;

public class MailBoxFolderManagerImpl implements MailBoxFolderManager {

	private final DefaultDataManagerImpl dataManager;

	public MailBoxFolderManagerImpl(@NonNull DefaultDataManagerImpl dataManager) {
		this.dataManager = dataManager;
	}

	@NonNull
	@Override
	public Editor<? extends Editor<?>> createEditor(@NonNull List<MailBoxFolder> folders) {
		// Each call gets a fresh editor bound to this manager's data manager. The list is kept by
		// reference, so each operation sends whatever the list holds at the time it runs.
		return new MailBoxFolderEditor(folders);
	}

	private class MailBoxFolderEditor extends BaseEditor {
		private final List<MailBoxFolder> folders;

		public MailBoxFolderEditor(@NonNull List<MailBoxFolder> folders) {
			super(dataManager.getApplication(), dataManager);
			this.folders = folders;
		}

		@Override
		public Undoable mark(MarkOperation operation) throws AccessibilityException {
			getAccessChecker()
					.setMailboxContext(dataManager.getMailboxContext());

			// Unlike the move operations, mark adds no folder to the access checker before
			// submitting.
			Command<?, ?> command = SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory()
						.createAction(dataManager.getApplication(), getMailboxContext(), UpdateFolderMarkParams.fromFolders(folders, operation));
			return submitCommand(command, MailBoxFolder.class);
		}

		@Override
		public Editor markUnsubscribed() throws AccessibilityException {
			// Always throws UnsupportedOperationException, so this never returns an editor.
			return throwUnsupported();
		}

		@Override
		public Undoable perform() throws AccessibilityException {
			getAccessChecker()
					.setMailboxContext(dataManager.getMailboxContext());
			getAccessChecker()
					.includeFolders(950L);
			// The same folder id goes to both the access check and the move command, so a change
			// here must update both.
			return submitCommand(buildMoveCommand(950L), MailBoxFolder.class);
		}

		@Override
		public Undoable performWithoutUndo() throws AccessibilityException {
			getAccessChecker()
					.setMailboxContext(dataManager.getMailboxContext());
			getAccessChecker()
					.includeFolders(0L);
			// Checks access to folder 0, the same folder the move targets.
			return submitCommand(buildMoveCommand(0), MailBoxFolder.class);
		}

		@Override
		public Undoable moveToFolder(long destinationFolder) throws AccessibilityException {
			getAccessChecker()
					.setMailboxContext(dataManager.getMailboxContext());
			getAccessChecker()
					.includeFolders(destinationFolder);
			return submitCommand(buildMoveCommand(destinationFolder), MailBoxFolder.class);
		}

		private Command buildMoveCommand(long destinationFolder) {
			return SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory().createAction(dataManager.getApplication(), getMailboxContext(),
					UpdateFolderMoveParams.createFromMailBoxFolders(folders, destinationFolder));
		}

		public MailBoxFolderEditor throwUnsupported() throws AccessibilityException {
			throw new UnsupportedOperationException();
		}

		@Override
		Undoable submitCommand(Command command, Class entityClass) throws AccessibilityException {
			// Every submit in this editor, performWithoutUndo included, passes single as false and
			// so gets the undo listener.
			return executeWithUndo(command, entityClass, false);
		}

		<V> Undoable executeWithUndo(Command<?, ?> command, Class<V> type, boolean single) throws AccessibilityException {
			// A failed check throws before the command reaches the base submit.
			getAccessChecker().verifyAccess();
			Undoable undoable = super.submitCommand(command, type);
			// The listener gets the current profile's login, the single flag and this editor's
			// silent setting.
			undoable.add(new JustUndoPreparedListener(dataManager, getMailboxContext().getProfile().getLogin(), single,
					isSilent()));
			return undoable;
		}
	}
}
