/*
 * Holds callbacks blocked by an activity that is not resumed. A request that arrives while the
 * host is already resumed is retried at once; the others wait for onActivityResumed or a host
 * state change.
 */
package ru.pelraro.logic.content;

public class ActivityResumedAccessProcessor extends AccessProcessor<ActivityResumedAccessProcessor.Host> {

    private static final long serialVersionUID = 4283355213919622117L;

    public void onActivityNotResumed(AccessCallBack accessCallBack) {
        addAccessCallback(accessCallBack);
        if (getHost().isActivityResumed()) {
            retryAccess();
        }
    }

    public void onActivityResumed() {
        retryAccess();
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        // Both a host and a resumed activity are required; otherwise performAction keeps the
        // action pending.
        return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityResumed();
    }

    public interface Host {

        boolean isActivityResumed();
    }
}
