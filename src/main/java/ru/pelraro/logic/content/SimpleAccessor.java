/*
 * Runs an access action against a callback holder and turns each kind of access failure the action
 * throws into the matching notification on that holder. The public access methods build the holder
 * through createHolder and then call performAccess. Both are package-private hooks that a subclass
 * can replace. An auth failure also picks the affected profile from the DataManager and may reset
 * the current mailbox. Any other AccessibilityException is reported to the holder and to
 * analytics.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.FolderResolveException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SimpleAccessor")
public class SimpleAccessor {

    private static final Log log = Log.getLog(SimpleAccessor.class);
    private final AccessibilityErrorDelegate errorDelegate;
    private final DataManager dataManager;

    public SimpleAccessor(AccessibilityErrorDelegate errorDelegate, DataManager dataManager) {
        this.dataManager = dataManager;
        this.errorDelegate = errorDelegate;
    }

    public final void access(AccessibilityAction action, AccessCallBack callback) {
        AccessCallBackHolder callbackHolder = createHolder(callback);
        performAccess(callbackHolder, action);
    }

    /**
     * Passes a null callback, so createHolder and the holder must accept null.
     */
    public final void access(AccessibilityAction action) {
        access(action, null);
    }

    /**
     * Catch clauses are tried in order, so the last one only gets an AccessibilityException that
     * the specific clauses above did not match. Exceptions of other types are not caught here.
     */
    void performAccess(AccessCallBackHolder callbackHolder, AccessibilityAction action) {
        try {
            action.access(callbackHolder);
        } catch (DataManagerAccess.DataManagerNotReadyException e) {
            callbackHolder.notifyDataManagerNotReady(e.getDataManager());
        } catch (AuthAccess.AuthAccessException e) {
            log.e("auth access denied", e);
            final MailboxProfile profile;
            final String errProfileEmail = e.getLogin();
            // With no login on the exception, the current mailbox's profile is reported as it is,
            // and that profile may be null.
            if (errProfileEmail == null) {
                profile = dataManager.getCurrentMailbox().getProfile();
            } else {
                MailboxProfile currentProfile = dataManager.getCurrentMailbox().getProfile();
                // When the failing login equals the current profile's login, the current mailbox
                // is reset before its profile is reported. Any other login is looked up through
                // the DataManager, and the current mailbox is left untouched.
                if (currentProfile != null && currentProfile.getLogin().equals(errProfileEmail)) {
                    dataManager.getCurrentMailbox().reset();
                    profile = currentProfile;
                } else {
                    profile = dataManager.getProfileByLogin(errProfileEmail);
                }
            }
            callbackHolder.notifyAuthAccessDenied(profile);
        } catch (FolderAccess.FolderAccessException e) {
            // The log shows the DataManager's current folder id, while the holder receives the
            // folder carried by the exception.
            log.e("folder access exception " + dataManager.getCurrentFolderId());
            callbackHolder.notifyFolderAccessDenied(e.getInaccessibleFolder());
        } catch (PinAccess.PinAccessException e) {
            log.e("pin access exception ");
            callbackHolder.notifyPinAccessDenied();
        } catch (ActivityAccess.NotResumedException e) {
            log.e("not resumed exception ");
            callbackHolder.notifyActivityNotResumed();
        } catch (PermissionAccess.PermissionException e) {
            log.e("permission access exception ");
            callbackHolder.notifyPermissionDenied(e.getPermissions());
        } catch (FolderResolveException e) {
            log.e("folder resolve exception ");
            callbackHolder.notifyCannotResolveFolder(e.getUnresolvedFolderId());
        } catch (AccessibilityException e) {
            reportAccessError(callbackHolder);
        }
    }

    /**
     * Notifies the holder first, then logs an analytics event with an empty property map. The
     * event is skipped when the application context is a DummyContext.
     */
    @Analytics
    private void reportAccessError(AccessCallBackHolder callbackHolder) {
        log.e("Accessibility exception");
        callbackHolder.notifyAccessibilityException();
        Context appContext = getContext();
        final LinkedHashMap<String, String> eventProperties = new LinkedHashMap<>();
        if (!(appContext instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(appContext).logEvent("Access_Error_Profile_Null_Error", eventProperties);
        }
    }

    /**
     * Pairs the callback with this accessor's own error delegate.
     */
    AccessCallBackHolder createHolder(AccessCallBack callback) {
        return new AccessCallBackHolder(errorDelegate, callback);
    }

    /**
     * These package-private getters let SimpleAccessorWrapper copy the delegate and the
     * DataManager into its own base state.
     */
    AccessibilityErrorDelegate getErrorDelegate() {
        return errorDelegate;
    }

    DataManager getDataManager() {
        return dataManager;
    }

    private Context getContext() {
        return dataManager.getApplication();
    }
}
