/*
 * Routes a finished command's failure status or result to the data manager or the access callback
 * holder. For commands that carry a result status, the checks run in order and only the first
 * match acts. An auth failure resets the open mailbox when the logins match and notifies the
 * holder. A folder access denial marks the folder and notifies. A switch-to-IMAP status stores the
 * profile with its new transport. A folder-not-exist result is checked for every command and goes
 * to the holder only when the command's profile is the open one.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.serverapi.AuthorizationAwareCommand;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OnAuthorizedCommandCompleted")
public class OnAuthorizedCommandCompleted implements OnCommandCompleted {
    private static final Log log = Log.getLog(OnAuthorizedCommandCompleted.class);

    /**
     * Set to true by auth-failure handling, and by folder-access handling when the folder is
     * found. It is never reset, so an instance keeps reporting true after the first such case.
     */
    private boolean handled;
    /**
     * May be null; each notification path checks it before use.
     */
    private final AccessCallBackHolder accessCallBackHolder;
    /**
     * Profile used for transport switching, and the fallback when a failure status names no known
     * login.
     */
    private final MailboxProfile mailboxProfile;
    private final DataManager dataManager;

    public OnAuthorizedCommandCompleted(AccessCallBackHolder callBackHolder, MailboxProfile mailboxProfile, DataManager dataManager) {
        accessCallBackHolder = callBackHolder;
        this.mailboxProfile = mailboxProfile;
        this.dataManager = dataManager;
    }

    @Override
    public void onCompleted(Command command) {
        if(command instanceof AuthorizationAwareCommand) {
            CommandStatus status = ((AuthorizationAwareCommand)command).getResultStatus();
            if(isAuthFailure(status)) {
                log.d("Command " + command.getClass().getSimpleName() + " with auth failed status " + status.getClass().getSimpleName());
                handleNoAuth(command);
            } else if(isFolderAccessDenied(status)) {
                // The folder-access-denied status must carry the folder id as a non-null Long in
                // its data, since it is unboxed to long here.
                handleFolderAccessDenied(command, (Long) status.getData());
            } else if(isSwitchToImap(status)) {
                switchTransport(MailboxProfile.TransportType.IMAP);
            }
        }

        // This check runs for every command, including ones handled above, so one command can
        // trigger both a status branch and folder-not-exist handling.
        Object result = command.getResult();
        if (isFolderNotExistError(result)) {
            handleFolderNotExist((MailCommandStatus.ERROR_FOLDER_NOT_EXIST) result);
        }
    }

    private void handleFolderNotExist(MailCommandStatus.ERROR_FOLDER_NOT_EXIST result) {
        MailboxContext currentMailbox = dataManager.getCurrentMailbox();
        MailboxProfile currentProfile = currentMailbox.getProfile();
        // The holder is notified only when this profile's login matches the open mailbox's login.
        // Otherwise the failure is only logged, even if a holder exists.
        if (currentProfile != null && mailboxProfile.getLogin().equals(currentProfile.getLogin()) && accessCallBackHolder != null) {
            log.d("Folder not exist fail will be handled by " + accessCallBackHolder);
            accessCallBackHolder.notifyCannotResolveFolder(result.getData());
        } else {
            log.w("No access callback holder. Cannot process folder load fail.");
        }
    }

    private boolean isFolderNotExistError(Object result) {
        return result instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST;
    }

    private void switchTransport(MailboxProfile.TransportType type) {
        // The profile returned by switchTransport is the one written back through the data
        // manager.
        dataManager.updateMailboxProfile(mailboxProfile.switchTransport(type));
    }

    private boolean isAuthFailure(CommandStatus status) {
        // Three network statuses count as auth failure: missing auth, cancelled auth and invalid
        // login.
        return status instanceof NetworkCommandStatus.NO_AUTH || status instanceof NetworkCommandStatus.AUTH_CANCELLED || status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN;
    }

    private boolean isFolderAccessDenied(CommandStatus status) {
        return status instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED;
    }

    private boolean isSwitchToImap(CommandStatus status) {
        return status instanceof MailCommandStatus.SWITCH_TO_IMAP;
    }

    private void handleNoAuth(Command command) {
        MailboxProfile profile = getAuthProfile(command);
        MailboxContext currentMailbox = dataManager.getCurrentMailbox();
        MailboxProfile currentProfile = currentMailbox.getProfile();
        // The open mailbox is reset only when the failing profile has the same login, so a failure
        // on another account leaves it alone.
        if(currentProfile != null && profile.getLogin().equals(currentProfile.getLogin())) {
            currentMailbox.reset();
        }
        if(accessCallBackHolder != null) {
            log.d("NO_AUTH mAccessCallbackHolder = " + accessCallBackHolder);
            accessCallBackHolder.notifyAuthAccessDenied(profile);
        } else {
            log.w("No access callback holder. Cannot process auth fail.");
        }
        // Marked as handled even when there was no holder to notify.
        handled = true;
    }

    /**
     * Resolves the profile that the failure concerns. The e-mail in a NO_AUTH or BAD_SESSION auth
     * info is looked up by login. If there is no info, no e-mail, or no stored match, the
     * constructor's profile is returned. Example: NO_AUTH carrying an e-mail that has no stored
     * profile yields mailboxProfile.
     */
    private MailboxProfile getAuthProfile(Command command) {
        NoAuthInfo authData = null;
        if(command instanceof AuthorizationAwareCommand) {
            CommandStatus status = ((AuthorizationAwareCommand)command).getResultStatus();
            if(status instanceof NetworkCommandStatus.NO_AUTH) {
                authData = ((NetworkCommandStatus.NO_AUTH)status).getNoAuthInfo();
            } else if(status instanceof NetworkCommandStatus.BAD_SESSION){
                authData = ((NetworkCommandStatus.BAD_SESSION)status).getNoAuthInfo();
            }
            if(authData != null && authData.getEmail() != null) {
                MailboxProfile profile = dataManager.getProfileByLogin(authData.getEmail());
                return profile == null ? mailboxProfile : profile;
            }
        }
        return mailboxProfile;
    }

    private void handleFolderAccessDenied(Command command, long folderId) {
        log.d("FOLDER_ACCESS_DENIED for folder id = " + folderId);
        if(dataManager != null) {
            MailBoxFolder folder = dataManager.getFolderById((AccessCallBackHolder)null, folderId);
            if(folder != null) {
                // The found folder is given access type 1 before the holder sees it.
                folder.setAccessType(1);
                if (accessCallBackHolder != null) {
                    accessCallBackHolder.notifyFolderAccessDenied(folder);
                }
                // If the folder is not found, nothing is notified and the handled flag is left
                // unchanged.
                handled = true;
            }
        }
    }

    /**
     * True once this instance has processed an auth failure or a folder access denial.
     */
    protected boolean isHandled() {
        return handled;
    }
}
