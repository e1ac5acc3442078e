/*
 * One method for each kind of access failure. Every method receives the AccessCallBack of the
 * blocked request, and AccessCallBackHolder forwards each of its notify calls to the matching
 * method here.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

public interface AccessibilityErrorDelegate {

    void onAuthAccessDenied(AccessCallBack onAccessedListener, MailboxProfile profile);

    void onPinAccessDenied(AccessCallBack accessCallBack);

    void onPermissionDenied(AccessCallBack accessCallBack, List<Permission> permissions);

    void onDataManagerNotReady(AccessCallBack accessCallBack, DataManager dataManager);

    void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder);

    void onAccessibilityException(AccessCallBack accessCallBack);

    void onCannotResolveFolder(AccessCallBack accessCallBack, long folderId);

    void onActivityNotResumed(AccessCallBack accessCallBack);
}
