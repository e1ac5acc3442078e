/*
 * Coordinates denied permissions across callers. Callbacks are queued, only one request goes to
 * the host at a time, and the grant result either retries or cancels the queued access.
 */
package ru.pelraro.logic.content;

import java.util.List;

public class PermissionAccessProcessor extends AccessProcessor<PermissionAccessProcessor.Host> {

    private static final long serialVersionUID = -8199946011891590240L;

    private boolean mWaitingPermission;

    public interface Host {
        void requestDeniedPermissions(List<Permission> permissions);

        boolean isHostReady();
    }

    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        addAccessCallback(callBack);
        // While a request is pending, further denials only add their callback and share the same
        // result.
        if (!mWaitingPermission) {
            // If the host is not ready to ask, access is retried at once instead of showing a
            // request.
            if (isStateGoodEnoughForProblemResolve()) {
                mWaitingPermission = true;
                getHost().requestDeniedPermissions(permissions);
            } else {
                retryAccess();
            }
        }
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        return super.isStateGoodEnoughForProblemResolve() && getHost().isHostReady();
    }

    public void onPermissionGrantedResult(boolean isPermissionGranted) {
        // Cleared first so that a later denial can start a new request.
        mWaitingPermission = false;
        if (isPermissionGranted) {
            retryAccess();
        } else {
            cancelAccess();
        }
    }
}
