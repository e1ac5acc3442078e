/*
 * Resolves a data manager that is not yet ready by queueing the pending access callback and
 * posting itself to that manager, so run retries access when the manager executes the task.
 */
package ru.pelraro.logic.content;

public class DataManagerAccessProcessor extends AccessProcessor<DataManagerAccessProcessor.Host> implements Runnable {
    private static final long serialVersionUID = -284481461774767955L;

    public void onDataManagerNotReady(AccessCallBack accessCallBack, DataManager dataManager) {
        addAccessCallback(accessCallBack);
        if (!dataManager.isInitializationFinished()) {
            // If initialisation finished before this point, the retry happens immediately instead
            // of waiting for a posted task.
            dataManager.postTask(this);
        } else {
            retryAccess();
        }
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        // Problem resolution also requires the host's data manager to be initialised.
        return super.isStateGoodEnoughForProblemResolve() && getHost().getDataManager().isInitializationFinished();
    }

    @Override
    public void run() {
        retryAccess();
    }

    public interface Host {
        DataManager getDataManager();
    }
}
