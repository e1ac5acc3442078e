/*
 * A confirmation-complete dialog that moves the entities held by its editor factory into one
 * folder. The folder id is stored in the fragment arguments under "extra_folder_id" when the
 * dialog is created. When execute runs, the dialog posts a MoveToFolderEvent. That event builds an
 * editor from the factory, attaches the access callback and itself as the completion callback, and
 * calls moveToFolder. On completion the handler plays the remove sound and dismisses the dialog.
 * If the event is cancelled, the dialog is dismissed while it still exists.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;

public class MoveToFolderCompleteDialog extends EntityEditorCompleteDialog {
    /**
     * The factory's own arguments come from createArguments, and the folder id is added to the
     * same bundle so both survive recreation.
     */
    public static MoveToFolderCompleteDialog createForFolder(@NonNull EditorFactory editorFactory, long folderId) {
        Bundle args = createArguments(editorFactory);
        args.putLong("extra_folder_id", folderId);
        MoveToFolderCompleteDialog dialog = new MoveToFolderCompleteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private long getFolderId() {
        // Bundle.getLong returns 0 when the key is absent, so the folder id is 0 for a dialog not
        // built by createForFolder.
        return getArguments().getLong("extra_folder_id");
    }

    @Override
    protected void execute() {
        // Work goes through the accessor component so the move runs only once access checks pass; the
        // event holds the dialog as its owner.
        getAccessorComponent().postEvent(new MoveToFolderEvent(this));
    }

    private static class MoveToFolderEvent extends FragmentAccessEvent<MoveToFolderCompleteDialog, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = 7047625379900899878L;

        MoveToFolderEvent(MoveToFolderCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // getOwnerOrThrow raises the access exception when the dialog is gone, so no move is
            // started without an owner.
            MoveToFolderCompleteDialog owner = getOwnerOrThrow();
            owner.getEditorFactory()
                    .edit(getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBackHolder).withCallback(this).moveToFolder(owner.getFolderId());
        }

        @Override
        public boolean onCancelled() {
            // The owner may already be gone, so it is checked before dismissing; returning true
            // marks the cancel as handled either way.
            MoveToFolderCompleteDialog owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MoveToFolderCompleteDialog dialog) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    SoundService.from(dialog.getContext()).play(Sounds.removeSound());
                    dialog.dismissAllowingStateLoss();
                    onEventComplete();
                }
            };
        }
    }
}
