/*
 * Base for objects that collect AccessCallBacks blocked by an access problem and later resolve all
 * of them, either with access or with cancellation. retryAccess and cancelAccess go through
 * performAction. If the host state allows it, performAction fires onAccessed or onCancelled on
 * every registered callback; otherwise it keeps the action as pending. setHost or
 * notifyHostStateChanged replays a pending action. The callback list and the host are transient,
 * so after deserialization only the pending action survives.
 */
package ru.pelraro.logic.content;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccessProcessor")
public abstract class AccessProcessor<H> implements Serializable {

    private static final long serialVersionUID = -365528203830073937L;

    private static final transient Log LOG = Log.getLog(AccessProcessor.class);

    @Nullable
    private Action mPendingAction;
    private transient List<AccessCallBack> mCallBacks;
    private transient H mHost;

    {
        // The instance initializer runs on normal construction; readObject rebuilds the list after
        // deserialization.
        mCallBacks = new ArrayList<>();
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // After the default read the transient list is null, so a fresh empty list is created.
        // Callbacks must be added again.
        mCallBacks = new ArrayList<>();
    }

    public void setHost(@Nullable H host) {
        LOG.d("setHost from " + mHost + " to " + host);
        mHost = host;
        // Only a non-null host replays a pending action; clearing the host leaves it pending.
        if (mHost != null) {
            notifyHostStateChanged();
        }
    }

    protected H getHost() {
        return mHost;
    }

    /**
     * Subclasses narrow this rule; the base only requires that a host is set.
     */
    protected boolean isStateGoodEnoughForProblemResolve() {
        return mHost != null;
    }

    protected void addAccessCallback(@Nullable AccessCallBack accessCallBack) {
        if (accessCallBack != null) {
            mCallBacks.add(accessCallBack);
        }
    }

    public boolean hasPendingActions() {
        return mPendingAction != null;
    }

    private boolean performAction(Action action) {
        LOG.d("performAction, action = " + action);
        // The pending action is cleared up front and set again below only if the state is not yet
        // good enough.
        mPendingAction = null;
        if (mCallBacks.isEmpty()) {
            LOG.d("performAction, mCallBacks.isEmpty");
            // With no callbacks the action is treated as done and discarded, not kept pending.
            return true;
        }

        boolean readyForProblemResolve = isStateGoodEnoughForProblemResolve();
        LOG.d("performAction, stateGoodEnoughForProblemResolve = " + readyForProblemResolve);

        if (readyForProblemResolve) {
            // The list is copied and cleared before iterating. A callback that registers again
            // during perform lands in the fresh list and does not disturb the loop, and each
            // callback fires once.
            ArrayList<AccessCallBack> accessCallBacks = new ArrayList<>(mCallBacks);
            mCallBacks.clear();
            for (AccessCallBack callBack : accessCallBacks) {
                LOG.d("performAction, callback = " + callBack);
                action.perform(callBack);
            }
            return true;
        } else {
            // Only one action is remembered; a later cancel replaces a pending access, and the
            // reverse also holds.
            mPendingAction = action;
            return false;
        }
    }

    protected boolean retryAccess() {
        return performAction(Action.ACCESS);
    }

    protected boolean cancelAccess() {
        return performAction(Action.CANCEL);
    }

    public void notifyHostStateChanged() {
        if (mPendingAction != null) {
            performAction(mPendingAction);
        }
    }

    /**
     * Drops the callbacks but keeps any pending action.
     */
    public void clear() {
        mCallBacks.clear();
    }

    private enum Action {

        ACCESS {
            @Override
            public void perform(AccessCallBack accessCallBack) {
                accessCallBack.onAccessed();
            }
        },
        CANCEL {
            @Override
            public void perform(AccessCallBack accessCallBack) {
                accessCallBack.onCancelled();
            }
        };

        public abstract void perform(AccessCallBack accessCallBack);
    }
}
