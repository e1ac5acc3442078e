/*
 * Moves the entities of an EditorFactory to a folder with undo support and sends the result to the
 * target from access rather than from onComplete. execute derives the undo message and an optional
 * sound from the folder id, then posts a MoveMailsEvent. The event's access runs the base access
 * and registers the event in the DetachableRegistry to get an undo id. It then posts a Runnable
 * that detaches the event and sends RESULT_OK with an Intent carrying the factory, destination
 * folder, undo id and the first mail or thread id. getUndoableAction supplies the moveToFolder
 * action to the base event.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.UndoPreparedCompositeListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.DetachableRegistryImpl;
import ru.pelraro.util.sound.Sound;
import ru.pelraro.util.sound.Sounds;

public class MoveCompleteDialog extends UndoableCompleteDialog {

    public static BaseCommandCompleteDialog newInstance(long folderId, EditorFactory editorFactory, UndoStringProvider undoStringProvider, UndoPreparedListener undoPreparedListener) {
        BaseCommandCompleteDialog dialog = new MoveCompleteDialog();

        Bundle arguments = newUndoArguments(editorFactory, undoStringProvider, undoPreparedListener);
        // The destination folder id is stored next to the undo arguments and read back by
        // getFolderId in execute, getUndoableAction and the result intent.
        arguments.putLong("folder_id", folderId);
        dialog.setArguments(arguments);
        return dialog;
    }

    protected long getFolderId() {
        return getArguments().getLong("folder_id");
    }

    @Override
    protected void execute() {
        // The undo message and sound are computed now, on the dialog side, and passed into the
        // event.
        getAccessorComponent().postEvent(new MoveMailsEvent(this, getUndoMessage(getUndoStringProvider(), getDataManager(), getFolderId()), getSound(), getUndoPreparedListener()));
    }

    protected Sound getSound() {
        // Ids 500002 and -1 get the remove sound; any other id returns null, and that null is
        // passed to the base event as the sound.
        long folderId = getFolderId();
        if (folderId == 500002L
                || folderId == -1L) {
            return Sounds.removeSound();
        }
        return null;
    }

    protected String getUndoMessage(UndoStringProvider undoStringProvider, DataManager dataManager, long folderId) {
        // Example: -1 yields the deleted-messages text, 500009 the archive text and 500002 the
        // move-to-trash text. Any other id is looked up with no callbacks, and a folder that is
        // not found gives a null name to getMoveToFolderMessage.
        if (folderId == -1L) {
            return undoStringProvider.getDeletedMessages(getContext());
        } else if (folderId == 500009L) {
            return undoStringProvider.getArchiveMessage(getContext());
        } else if (folderId == 500002L) {
            return undoStringProvider.getMoveToTrashMessage(getContext());
        } else {
            MailBoxFolder folder = dataManager.getFolderById(new AccessCallBackHolder(null, null), folderId);
            String folderName = folder != null ? folder.getName(getContext()) : null;
            return undoStringProvider.getMoveToFolderMessage(getContext(), folderName);
        }
    }

    private static class MoveMailsEvent extends UndoableDialogAccessEvent<MoveCompleteDialog> {

        private static final long serialVersionUID = 7710123174357416531L;

        protected MoveMailsEvent(MoveCompleteDialog owner, String undoMessage, Sound sound, @Nullable UndoPreparedListener undoPreparedListener) {
            super(owner, undoMessage, sound, undoPreparedListener);
        }

        @Override
        public void handle(DataManager.Call<DataManager.OnCompleteListener> call) {

        }

        @Override
        public void access(AccessCallBackHolder accessCallbackHandler) throws AccessibilityException {
            super.access(accessCallbackHandler);
            // The registry id becomes the extra_undo value, stored as a string.
            int undoId = DetachableRegistryImpl.getRegistry(getAppContextOrThrow()).register(this);
            // The intent is built before posting, while the owner is reachable through
            // getOwnerOrThrow, and is captured by the Runnable.
            final Intent intent = getResultIntent();
            intent.putExtra("extra_undo", String.valueOf(undoId));
            final MoveCompleteDialog dialog = getOwnerOrThrow();
            // new Handler() binds to the current thread's Looper, so access must run on a thread
            // that has one. The Runnable runs after the current message finishes, then detaches
            // the event and sends the result through the captured dialog.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onDetach();
                    dialog.sendResult(Activity.RESULT_OK, intent);
                }
            });
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder accessCallbackHandler) throws AccessibilityException {
            final MoveCompleteDialog owner = getOwnerOrThrow();
            return ((Editor) owner.getEditorFactory()
                    .edit(getDataManagerOrThrow())
                    .withAccessCallBack(accessCallbackHandler))
                    .withCallback(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .moveToFolder(owner.getFolderId());
        }

        @Override
        protected void onComplete(@NonNull MoveCompleteDialog dialog) {
        }

        @Override
        public boolean onCancelled() {
            return true;
        }

        @Override
        protected Intent getResultIntent() {
            Intent intent = new Intent();
            intent.putExtra("editor_factory", getOwnerOrThrow().getEditorFactory())
                    .putExtra("destination_folder_id", getOwnerOrThrow().getFolderId());

            // Mail ids are preferred, with thread ids as the fallback when there are none. Only
            // the first id is sent, and the extra is omitted when both lists are empty. Example:
            // no mails and threads t1, t2 puts t1.
            List<String> ids = getOwnerOrThrow().getEditorFactory().getMailsIds();
            if (ids.isEmpty()) {
                ids = getOwnerOrThrow().getEditorFactory().getThreadsIds();
            }

            if (!ids.isEmpty()) {
                intent.putExtra("extra_msg_id_from_complete", ids.get(0));
            }

            return intent;
        }
    }
}
