/*
 * Tracks the outcome of an access attempt made for an owner. Each denial callback records an
 * ErrorState, forwards the denial to the owner's AccessibilityErrorDelegate when one is attached,
 * and then marks the event as not logically complete; onAccessed resets the state to OK and
 * complete. The delegate is read from the owner in the constructor, dropped in onDetach and read
 * again in onAttach, so forwarding happens only while attached. Visitors read the latest error
 * state through acceptVisitor, and subclasses query the completion flag and implement
 * onEventComplete.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BaseAccessEvent")
public abstract class BaseAccessEvent<T extends AccessibilityErrorDelegateProvider, C> extends DetachableCallback<T, C> implements AccessEvent<T>, AccessStateVisitorAcceptor {
    private static final long serialVersionUID = 4528590624445662713L;
    private final static transient Log log = Log.getLog(BaseAccessEvent.class);
    /**
     * Starts true. A denial that finds no delegate attached records its error state but leaves
     * this flag unchanged.
     */
    private boolean mIsLogicallyComplete = true;
    private ErrorState mErrorState = ErrorState.OK;
    private final Recoverable mRecoverable;
    /**
     * Transient, so it is not serialized with the event. It is null after detach until onAttach
     * supplies a new one.
     */
    private transient AccessibilityErrorDelegate errorDelegate;

    public BaseAccessEvent(T owner) {
        this(owner, new Recoverable.True());
    }

    /**
     * Reads the delegate from the owner at once, so owner must be non-null here or the call throws
     * NullPointerException.
     */
    public BaseAccessEvent(T owner, Recoverable recoverable) {
        super(owner);
        mRecoverable = recoverable;
        errorDelegate = owner.getErrorDelegate();
    }

    /**
     * Only logs; neither the error state nor the completion flag changes.
     */
    @Override
    public void onAccessDenied() {
        log.d("onAccessedDenied this " + this);
    }

    /**
     * The completion flag is cleared only when a delegate received the denial. With no delegate,
     * the event keeps its previous flag value.
     */
    @Override
    public void onAuthAccessDenied(AccessCallBack accessCallBack, final MailboxProfile profile) {
        setErrorState(ErrorState.AUTH_ACCESS_DENIED);
        log.d("onAuthAccessDenied callback = " + accessCallBack + " errorDelegate = " + errorDelegate);
        if (errorDelegate != null) {
            errorDelegate.onAuthAccessDenied(accessCallBack, profile);
            log.d("Event " + BaseAccessEvent.this + " hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    /**
     * Resets both the error state and the completion flag, undoing any earlier denial.
     */
    @Override
    public void onAccessed() {
        setErrorState(ErrorState.OK);
        mIsLogicallyComplete = true;
    }

    protected final boolean isLogicallyComplete() {
        return mIsLogicallyComplete;
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack accessCallBack, final MailBoxFolder folder) {
        setErrorState(ErrorState.FOLDER_ACCESS_DENIED);
        if (errorDelegate != null && folder!=null) {
            errorDelegate.onFolderAccessDenied(accessCallBack, folder);
            log.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    public void setLogicallyComplete(boolean isLogicallyComplete) {
        mIsLogicallyComplete = isLogicallyComplete;
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callback) {
        setErrorState(ErrorState.PIN_ACCESS_DENIED);
        if (errorDelegate != null) {
            errorDelegate.onPinAccessDenied(callback);
            log.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        setErrorState(ErrorState.ACTIVITY_NOT_RESUMED);
        if (errorDelegate != null) {
            errorDelegate.onActivityNotResumed(callBack);
            log.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onPermissionDenied(AccessCallBack callback, List<Permission> permissions) {
        setErrorState(ErrorState.PERMISSION_ACCESS_DENIED);
        if (errorDelegate != null) {
            errorDelegate.onPermissionDenied(callback, permissions);
            log.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack accessCallBack, final DataManager manager) {
        setErrorState(ErrorState.DM_ACCESS_DENIED);
        if (errorDelegate != null) {
            errorDelegate.onDataManagerNotReady(accessCallBack, manager);
            log.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    /**
     * Records an unrecoverable error but, unlike the other denials, never changes the completion
     * flag.
     */
    @Override
    public void onAccessibilityException(AccessCallBack callback) {
        setErrorState(ErrorState.UNRECOVERABLE_ACCESS_ERROR);
        if (errorDelegate != null) {
            errorDelegate.onAccessibilityException(callback);
        }
    }

    /**
     * Marks the event complete whether or not a delegate is attached, so an unresolvable folder
     * ends the event with UNRECOVERABLE_ACCESS_ERROR.
     */
    @Override
    public void onCannotResolveFolder(AccessCallBack accessCallBack, long folderId) {
        setErrorState(ErrorState.UNRECOVERABLE_ACCESS_ERROR);
        mIsLogicallyComplete = true;
        if (errorDelegate != null) {
            errorDelegate.onCannotResolveFolder(accessCallBack, folderId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        errorDelegate = null;
    }

    /**
     * The owner and its delegate are null-checked only after super.onAttach has run. If either is
     * null, NullPointerException is thrown and the delegate field keeps its previous value.
     */
    @Override
    public void onAttach(T owner) {
        super.onAttach(owner);
        if (owner == null) {
            throw new NullPointerException("fragment==null");
        }
        AccessibilityErrorDelegate activity = owner.getErrorDelegate();
        if (activity == null) {
            throw new NullPointerException("activity==null");
        }
        errorDelegate = activity;
    }

    public abstract void onEventComplete();

    private void setErrorState(ErrorState errorState) {
        mErrorState = errorState;
    }

    /**
     * Passes the most recently recorded error state, which is OK until some callback records a
     * denial.
     */
    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.onAccessEventVisited(this, mErrorState);
    }

    public Recoverable isRecoverable() {
        return mRecoverable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseAccessEvent{");
        sb.append("super.toString()=").append(super.toString());
        sb.append("mFragment=").append(getOwner());
        sb.append("mIsRecoverable=").append(mRecoverable);
        sb.append('}');
        return sb.toString();
    }
}
