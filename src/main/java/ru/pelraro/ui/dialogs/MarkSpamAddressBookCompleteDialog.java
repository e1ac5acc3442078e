/*
 * Runs the editor action of an EditorFactory and, on completion, plays the spam sound, dismisses
 * itself and sends RESULT_OK with the factory in the result Intent. createForEditor is
 * package-private and is called by MarkSpamAddressbookDialog. execute posts a MarkSpamAbEvent
 * whose access performs the editor with the event as callback. The listener from getCallHandler
 * then carries out the completion steps.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;

public class MarkSpamAddressBookCompleteDialog extends EntityEditorCompleteDialog {

    static BaseCommandCompleteDialog createForEditor(EditorFactory editorFactory) {
        BaseCommandCompleteDialog dialog = new MarkSpamAddressBookCompleteDialog();
        dialog.setArguments(createArguments(editorFactory));
        return dialog;
    }

    @Override
    protected void execute() {
        getAccessorComponent().postEvent(new MarkSpamAbEvent(this));
    }

    private void playSpamSound() {
        // Uses the dialog's context, so it is called from the completion listener before the
        // dialog is dismissed.
        SoundService.from(getContext()).play(Sounds.spamSound());
    }

    private static class MarkSpamAbEvent extends FragmentAccessEvent<MarkSpamAddressBookCompleteDialog, DataManager.OnCompleteListener> {


        private static final long serialVersionUID = 5286813588533230142L;

        MarkSpamAbEvent(MarkSpamAddressBookCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallbackHandler) throws AccessibilityException {
            ((Editor) getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withCallback(this)
                    .withAccessCallBack(accessCallbackHandler))
                    .perform();

        }

        @Override
        public boolean onCancelled() {
            // getOwner can return null once the dialog is gone, so dismissal is guarded; the
            // method always returns true.
            final DialogFragment owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }

        protected Intent getResultIntent() {
            // The result carries the same EditorFactory the action used, under editor_factory.
            Intent intent = new Intent();
            intent.putExtra("editor_factory", getOwnerOrThrow().getEditorFactory());
            return intent;
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MarkSpamAddressBookCompleteDialog dialog) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // The sound plays and the result intent is built from the owner before the
                    // dialog is dismissed and the event detached. The result is sent last, through
                    // the dialog reference captured by this listener.
                    dialog.playSpamSound();
                    Intent intent = getResultIntent();
                    dialog.dismissAllowingStateLoss();
                    onDetach();
                    dialog.sendResult(Activity.RESULT_OK, intent);
                }
            };
        }
    }
}
