/*
 * A fragment access event that, once access is granted, posts itself to the owner fragment's
 * AccessorComponent and detaches from it when the event completes. Posting and detaching are
 * skipped when getOwner returns null. An action passed to handleAction runs at once while an owner
 * is attached. Otherwise it is held and run on the next onAttach.
 */
package ru.pelraro.logic.content;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.ui.fragments.mailbox.AccessorComponent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "TransitionAccessEvent")
public abstract class TransitionAccessEvent<T extends Fragment & AccessorComponentProvider & AccessibilityErrorDelegateProvider, I, C>
        extends FragmentAccessEventBase<T, C> {

    private static final long serialVersionUID = -1851907204883937061L;
    private transient static final Log log = Log.getLog(TransitionAccessEvent.class);

    /**
     * Typed as SerializableRunnable so that the pending action can be kept in the event's
     * serialized state.
     */
    private SerializableRunnable mPendingAction;

    public TransitionAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onAccessed() {
        super.onAccessed();
        Fragment fragment = (Fragment) getOwner();
        if (fragment != null) {
            AccessorComponent accessorComponent = getAccessorComponent(fragment);
            log.d("onAccessed this " + this + " fragment is " + accessorComponent);
            accessorComponent.postEvent(this);
        }
    }

    @Override
    public void onEventComplete() {
        Fragment fragment = (Fragment) getOwner();
        if (fragment != null) {
            AccessorComponent accessorComponent = getAccessorComponent(fragment);
            accessorComponent.detachLegacy((Detachable) this);
        }
    }

    private AccessorComponent getAccessorComponent(Fragment fragment){
        return ((AccessorComponentProvider) fragment).getAccessorComponent();
    }

    @Override
    public void onAttach(T fragment) {
        super.onAttach(fragment);
        if (getOwner() != null) {
            // Clearing after the run stops a held action from running again on a later attach.
            if (mPendingAction != null ) {
                mPendingAction.run();
                mPendingAction = null;
            }
        }
    }

    /**
     * The action is stored before the owner check, so it is still there for onAttach when no owner
     * is attached yet.
     */
    protected void handleAction(SerializableRunnable action) {
        mPendingAction = action;
        if (getOwner() != null) {
            mPendingAction.run();
        }
    }

    public abstract I getFragmentAsInterface(Fragment fragment);

    public interface SerializableRunnable extends Serializable, Runnable {
    }
}
