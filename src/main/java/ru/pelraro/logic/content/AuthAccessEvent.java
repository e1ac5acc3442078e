/*
 * Base AccessEvent bound to a BaseMailActivity, so subclasses override only the outcomes they
 * handle. The activity is transient: onDetach clears it, onAttach restores it and rejects null,
 * and isEmpty reports whether it is currently unset.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ActivityAccessEvent")
public abstract class AuthAccessEvent<T extends BaseMailActivity> implements AccessEvent<T> {


    private static final long serialVersionUID = 4528590624445662713L;

    private static final transient Log log = Log.getLog(BaseAccessEvent.class);

    /**
     * Not serialized, so after deserialization it stays null until onAttach; getActivity returns
     * null while detached.
     */
    private transient T activity;

    public AuthAccessEvent(T activity) {
        this.activity = activity;
    }

    protected T getActivity() {
        return activity;
    }

    @Override
    public void onAccessed() {
    }

    /**
     * Logs and returns true; onAccessDenied below only logs.
     */
    @Override
    public boolean onCancelled() {
        log.d("onCancelled this " + this);
        return true;
    }

    /**
     * This and the later problem callbacks, for auth, data manager, folder, permission, PIN and
     * resume failures, do nothing and keep no reference to the given AccessCallBack.
     */
    @Override
    public void onAccessibilityException(AccessCallBack postAccess) {

    }

    @Override
    public void onAccessDenied() {
        log.d("onAccessedDenied this " + this);
    }

    @Override
    public void onDetach() {
        activity = null;
    }

    @Override
    public void onAttach(T activity) {
        // The constructor accepts any value, but a re-attach must supply a non-null activity.
        if (activity == null) {
            throw new IllegalArgumentException("reference == null");
        }
        this.activity = activity;
    }

    @Override
    public boolean isEmpty() {
        return activity == null;
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack postAccess, MailboxProfile profile) {

    }

    @Override
    public void onDataManagerNotReady(AccessCallBack postAccess, DataManager aManager) {

    }

    @Override
    public void onFolderAccessDenied(AccessCallBack mAccessCallBack, MailBoxFolder folder) {

    }

    @Override
    public void onCannotResolveFolder(AccessCallBack mAccessCallBack, long folderId) {

    }

    @Override
    public void onPermissionDenied(AccessCallBack mAccessCallBack, List<Permission> denied) {

    }

    @Override
    public void onPinAccessDenied(AccessCallBack postAccess) {
    }


    @Override
    public void onActivityNotResumed(AccessCallBack postAccess) {
    }
}
