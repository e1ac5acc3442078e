/*
 * Pairs an AccessCallBack with a weakly held AccessibilityErrorDelegate and forwards each kind of
 * access failure to that delegate, together with the callback. The callback is held strongly, but
 * the delegate can be garbage-collected, and after that every notify method does nothing. Each
 * notify method reads the reference once, checks it for null, then calls the matching delegate
 * method.
 */
package ru.pelraro.logic.content;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccessCallBackHolder")
public class AccessCallBackHolder {

    private static final Log log = Log.getLog(AccessCallBackHolder.class);
    /**
     * A weak reference, so this holder does not keep the delegate alive.
     */
    private final WeakReference<AccessibilityErrorDelegate> errorListenerRef;
    private AccessCallBack accessCallBack;

    public AccessCallBackHolder(AccessibilityErrorDelegate errorListener, AccessCallBack accessCallBack) {
        errorListenerRef = new WeakReference<>(errorListener);
        this.accessCallBack = accessCallBack;
    }

    @Nullable
    public AccessibilityErrorDelegate getErrorListener() {
        // Returns null once the delegate has been collected.
        return errorListenerRef.get();
    }

    public void notifyAuthAccessDenied(MailboxProfile profile) {
        // The reference is read once into a local, so the null check and the call see the same
        // object; a second get could already return null.
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        log.d("onAuthAccessDenied mErrorListener.get() = " + delegate);

        if (delegate != null) {
            delegate.onAuthAccessDenied(accessCallBack, profile);
        }
    }

    public void notifyFolderAccessDenied(MailBoxFolder folder) {
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        // A null folder is also dropped, so the delegate never receives a null folder.
        if (delegate != null && folder != null) {
            delegate.onFolderAccessDenied(accessCallBack, folder);
        }
    }

    public void notifyPinAccessDenied() {
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        log.d("onPinAccessDenied mErrorListener.get() = " + delegate);

        if (delegate != null) {
            delegate.onPinAccessDenied(accessCallBack);
        }
    }

    public void notifyActivityNotResumed() {
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        log.d("onPinAccessDenied mErrorListener.get() = " + delegate);

        if (delegate != null) {
            delegate.onActivityNotResumed(accessCallBack);
        }
    }

    public void notifyPermissionDenied(List<Permission> permissions) {
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        log.d("onPinAccessDenied mErrorListener.get() = " + delegate);

        if (delegate != null) {
            delegate.onPermissionDenied(accessCallBack, permissions);
        }
    }

    public void notifyDataManagerNotReady(DataManager dataManager) {
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        if (delegate != null) {
            delegate.onDataManagerNotReady(accessCallBack, dataManager);
        }
    }

    public void notifyAccessibilityException() {
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        if (delegate != null) {
            delegate.onAccessibilityException(accessCallBack);
        }
    }

    public void notifyCannotResolveFolder(long folderId) {
        AccessibilityErrorDelegate delegate = errorListenerRef.get();
        if (delegate != null) {
            delegate.onCannotResolveFolder(accessCallBack, folderId);
        }
    }

    @Override
    public String toString() {
        // errorListenerRef is printed as the WeakReference object itself, not as the delegate it
        // points to.
        return "Holder[" +
                "accessCallback = " + accessCallBack +
                " errorListener = " + errorListenerRef +
                "]";
    }
}
