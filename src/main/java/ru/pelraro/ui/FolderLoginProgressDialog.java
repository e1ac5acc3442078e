/*
 * Progress dialog that logs into a folder with a password and reports the outcome to its activity,
 * which must implement FolderPasswordDialogHost. The folder and password sit in the fragment
 * arguments. execute posts a FolderLoginEvent; its access step records the folder on the current
 * mailbox and starts the data manager's login, passing the event itself as the listener.
 * getCallHandler turns each outcome into a host callback and then dismisses the dialog. On success
 * it first stores the folder login on the mailbox.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.CastUtils;

@LogConfig(logLevel = Level.D, logTag = "FolderLoginProgressDialog")
public class FolderLoginProgressDialog extends BaseCommandCompleteDialog {
    private MailBoxFolder folder;
    private FolderPasswordDialogHost host;

    public static FolderLoginProgressDialog newInstance(final MailBoxFolder folder, final String folderPassword) {
        FolderLoginProgressDialog dialog = new FolderLoginProgressDialog();
        dialog.setArguments(createArguments(folder, folderPassword));
        return dialog;
    }

    protected static Bundle createArguments(final MailBoxFolder folder, final String folderPassword) {
        // The progress message is the generic "operation in progress" string.
        Bundle args = createArgumentsWithId(0, R.string.operation_is_in_progress);
        args.putSerializable("folder", folder);
        // getFolderPassword reads the password back from these arguments each time it is needed.
        args.putString("folderPassword", folderPassword);
        return args;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host is taken from the activity on every attach; all outcome callbacks report to it.
        host = CastUtils.cast(activity, FolderPasswordDialogHost.class);
        // Only the cancel callback uses this field; the other paths call getFolder, which reads
        // the arguments again.
        folder = (MailBoxFolder)getArguments().getSerializable("folder");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored from saved state dismisses itself at once instead of being shown
        // again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void execute() {
        // The event holds this dialog as its owner; when it runs, access starts the login.
        getAccessorComponent().postEvent(new FolderLoginEvent(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public MailBoxFolder getFolder() {
        return (MailBoxFolder)getArguments().getSerializable("folder");
    }

    public String getFolderPassword() {
        return getArguments().getString("folderPassword");
    }

    private void showError(final int messageResId) {
        ErrorReporter.getInstance(getContext())
                .error()
                .withMessage(getString(messageResId))
                .build()
                .report();
    }

    @LogConfig(logLevel = Level.D, logTag = "FolderLoginEvent")
    private static class FolderLoginEvent extends FragmentAccessEvent<FolderLoginProgressDialog, DataManager.FolderLoginListener> {
        private static final long serialVersionUID = 1278466186332948501L;
        private static final Log LOG = Log.getLog(FolderLoginEvent.class);

        protected FolderLoginEvent(final FolderLoginProgressDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            LOG.d("Folder login started");
            // Both lookups happen before any mailbox change, so if either throws, nothing has been
            // modified.
            FolderLoginProgressDialog dialog = getOwnerOrThrow();
            CommonDataManager dataManager = getDataManagerOrThrow();
            // The current mailbox must be a BaseMailboxContext; the cast is needed to call
            // setFolderId.
            BaseMailboxContext mailbox = (BaseMailboxContext)dataManager.getCurrentMailbox();
            mailbox.setFolderId(dialog.getFolder().getId());
            // Passing this event routes the outcome to the listener built in getCallHandler.
            dataManager.loginToFolder(holder, mailbox,
                    new FolderLogin(dialog.getFolder().getId(), dialog.getFolderPassword()), this);
        }

        @Override
        @NonNull
        protected DataManager.FolderLoginListener getCallHandler(@NonNull final FolderLoginProgressDialog dialog) {
            return new DataManager.FolderLoginListener() {
                @Override
                public void onFolderLoginSucceeded() {
                    // The folder id and password are stored on the current mailbox before the host
                    // is told, so the host already sees the login recorded.
                    dialog.getDataManager().getCurrentMailbox().setFolderLogin(
                            dialog.getFolder().getId(), dialog.getFolderPassword());
                    dialog.host.onFolderLoginCompleted(dialog.getFolder());
                    dismissDialog(dialog);
                }

                @Override
                public void onFolderLoginUnauthorized(final MailboxProfile profile) {
                    // Handed to the shared access-denied handling with this event and the profile;
                    // the dialog is not dismissed and the host is not called here.
                    onAuthAccessDenied(FolderLoginEvent.this, profile);
                }

                @Override
                public void onFolderLoginFailed() {
                    // Failed and error outcomes differ only in the message shown; both report a
                    // denial and dismiss.
                    dialog.showError(R.string.folder_login_invalid_password);
                    dialog.host.onFolderLoginDenied();
                    dismissDialog(dialog);
                }

                @Override
                public void onFolderLoginCancelled() {
                    dialog.host.onFolderLoginCancelled(dialog.folder);
                    dismissDialog(dialog);
                }

                @Override
                public void onFolderLoginError() {
                    dialog.showError(R.string.folder_login_error);
                    dialog.host.onFolderLoginDenied();
                    dismissDialog(dialog);
                }
            };
        }

        private void dismissDialog(final FolderLoginProgressDialog dialog) {
            // Allows state loss, so dismissal still works if the login result arrives after state
            // has been saved.
            dialog.dismissAllowingStateLoss();
        }
    }
}
