/*
 * Progress dialog that runs the data manager's markFolderRead call for the folder id stored in its
 * arguments and closes when it finishes. execute, called once by the base class, posts a
 * CleanFolderEvent. Its access method reads the folder id from the owner and passes the event as
 * the callback. On success or failure the remove sound plays and the dialog closes. Success also
 * shows a status snackbar when the activity supplied a SnackbarUpdater.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.SnackBarUpdaterHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;

public class CleanFolderDialog extends BaseCommandCompleteDialog {
    /**
     * Taken from the activity only when the activity implements SnackBarUpdaterHolder. It stays
     * null otherwise, and then no snackbar is shown.
     */
    private SnackbarUpdater snackbarUpdater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SnackBarUpdaterHolder) {
            snackbarUpdater = ((SnackBarUpdaterHolder) activity).getSnackbarUpdater();
        }
    }

    public static BaseCommandCompleteDialog createForFolder(long folderId) {
        BaseCommandCompleteDialog dialog = new CleanFolderDialog();
        // Title id 0 and the cleaning progress message. createArguments adds the folder id under
        // "folder", which the event reads later.
        dialog.setArguments(createArguments(0, R.string.cleaning_progress, folderId));
        return dialog;
    }

    protected static Bundle createArguments(int titleId, int messageId, long folderId) {
        Bundle bundle = createArgumentsWithId(titleId, messageId);
        bundle.putLong("folder", folderId);
        return bundle;
    }



    private static class CleanFolderEvent extends FragmentAccessEvent<CleanFolderDialog, DataManager.OnCompleteStatusListener> {

        private static final long serialVersionUID = 8966082399887015154L;

        protected CleanFolderEvent(CleanFolderDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallbackHolder) throws AccessibilityException {
            CleanFolderDialog owner = getOwnerOrThrow();
            // The folder id is read from the owner's arguments when access runs, so it is
            // available after recreation.
            long folderId = owner.getArguments().getLong("folder");
            getDataManagerOrThrow().markFolderRead(accessCallbackHolder, folderId, this);
        }

        @Override
        protected void onAccess(@NonNull CleanFolderDialog owner) {
            super.onAccess(owner);
            // The dialog is dismissed as soon as access is granted, right after the base handling.
            owner.dismissAllowingStateLoss();
        }

        @Override
        public boolean onCancelled() {
            CleanFolderDialog owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteStatusListener getCallHandler(@NonNull final CleanFolderDialog ownerCallback) {
            return new DataManager.OnCompleteStatusListener() {
                @Override
                public void onCompleteFailed() {
                    ownerCallback.playSound();
                    ownerCallback.dismissAllowingStateLoss();
                }

                @Override
                public void onCompleteSucceeded() {
                    ownerCallback.playSound();
                    ownerCallback.dismissAllowingStateLoss();
                    // The application context comes from the event. The snackbar is skipped when
                    // either the context or the updater is null.
                    Context context = getAppContext();
                    if (ownerCallback.snackbarUpdater != null && context != null) {
                        SnackbarParams params = new SnackbarParams();
                        params.setText(context.getString(R.string.cleaning_status_ok));
                        params.setDuration(2750);
                        ownerCallback.snackbarUpdater.show(params);
                    }
                }
            };
        }
    }

    private void playSound() {
        // Both the success and the failure paths play the same remove sound, using this fragment's
        // context.
        SoundService.from(getContext()).play(Sounds.removeSound());
    }

    @Override
    protected void execute() {
        getAccessorComponent().postEvent(new CleanFolderEvent(this));
    }
}
